/*
 * A full-screen dialog that opens one URL in a JavaScript-enabled WebView, with a progress bar and
 * an error panel. The URL is read from the fragment arguments in onViewCreated and loaded in
 * onStart; loading stops in onStop. The WebViewClient callbacks switch between three views: the
 * progress bar while a page loads, the WebView once it finishes, and the error panel on a
 * main-frame failure. The WebView only reappears on finish if the error panel is not showing, so a
 * failed load stays on the error screen. A null or empty URL closes the dialog instead of loading.
 */
package com.dordezo.sdk.emaui.fragment.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.binding.EmaFragmentSimpleWebviewBinding
import app.ui.setGone
import app.ui.setInvisible
import app.ui.setVisible
import com.evernote.android.state.StateReflection
import com.dordezo.sdk.emaui.base.BaseDialogFragment
import com.dordezo.keepsolidsmartdns.R.drawable as DrawableRes
import com.dordezo.keepsolidsmartdns.R.layout as LayoutRes
import com.dordezo.keepsolidsmartdns.R.style as StyleRes

class EmaSimpleWebViewFragment : BaseDialogFragment<EmaFragmentSimpleWebviewBinding>() {

    /**
     * Marked for saving by the state library, but onViewCreated overwrites it from the arguments
     * whenever arguments are present.
     */
    @StateReflection
    private var url: String? = null

    override val layoutId: Int
        get() = LayoutRes.ema_fragment_simple_webview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, StyleRes.EMAFullscreenDialogFragment)
    }

    override fun onResume() {
        super.onResume()
        // Sizes the dialog window to fill the screen on every resume; if there is no dialog or
        // window, the call is skipped.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onStart() {
        super.onStart()
        // onViewCreated has already run by now, so url comes from the arguments, and the page
        // reloads each time the fragment starts again.
        loadLink(url)
    }


    override fun onStop() {
        // Halts any load in progress before the fragment stops, so callbacks from that load do not
        // keep arriving while it is stopped.
        dataBinding.webView.stopLoading()
        super.onStop()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the "BUNDLE_URL" key is missing, url becomes null and loadLink dismisses the dialog
        // on start.
        arguments?.let {
            url = it.getString("BUNDLE_URL")
        }

        dataBinding.webView.settings.javaScriptEnabled = true

        dataBinding.webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                // Callbacks can arrive after the fragment has left its activity, so they skip view
                // updates in that case.
                if (activity == null) {
                    return
                }
                super.onPageFinished(view, url)
                dataBinding.progressBar.setGone()
                // A failed page can still report that it finished, so the WebView stays hidden
                // while the error panel is showing.
                if (dataBinding.incorrectStateLL.visibility != View.VISIBLE) {
                    dataBinding.webView.setVisible()
                }
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                if (activity == null) {
                    return
                }
                super.onPageStarted(view, url, favicon)
                dataBinding.progressBar.setVisible()
                dataBinding.webView.setInvisible()
            }

            // This overload carries no request, so every error it reports shows the error panel
            // without a main-frame check.
            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                if (activity == null) {
                    return
                }
                super.onReceivedError(view, errorCode, description, failingUrl)
                showLoadError()
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                if (activity == null) {
                    return
                }
                super.onReceivedHttpError(view, request, errorResponse)
                // Only main-frame failures show the panel; a failing image or script leaves the
                // page visible.
                if (request != null && request.isForMainFrame) {
                    showLoadError()
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
                if (activity == null) {
                    return
                }
                super.onReceivedError(view, request, error)
                if (request != null && request.isForMainFrame) {
                    showLoadError()
                }
            }
        }

        dataBinding.closeButton.setOnClickListener { this.onCloseClick(it) }
        // Puts focus on the close button so key navigation starts there; showLoadError does the
        // same after an error.
        dataBinding.closeButton.requestFocus()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    fun loadLink(url: String?) {
        // Null and empty both close the dialog, since there is nothing to display.
        if (url.isNullOrEmpty()) {
            dismiss()
            return
        }

        // Clears any earlier error panel, so a reload starts from the loading state.
        dataBinding.incorrectStateLL.setGone()
        dataBinding.progressBar.setVisible()
        dataBinding.webView.loadUrl(url)
        dataBinding.webView.setInvisible()
    }

    fun showLoadError() {
        // Swaps the icon to the error image and hides both the progress bar and the WebView,
        // leaving only the error panel and the close button.
        dataBinding.iconImage.setImageResource(DrawableRes.ema_webview_error)
        dataBinding.progressBar.setGone()
        dataBinding.webView.setInvisible()
        dataBinding.incorrectStateLL.setVisible()
        dataBinding.closeButton.requestFocus()
    }

    companion object

}

/*
 * Shows the page named by the "url" argument in a WebView with JavaScript enabled, and sets the
 * title text from "title". A custom WebViewClient takes over every navigation. mailto and tel
 * links are handed to other apps, and any other URL is loaded again into the fragment's own
 * WebView. Both shouldOverrideUrlLoading overloads return true, so the WebView never follows a
 * link without going through handleUrl.
 */
package com.dordezo.keepsolidsmartdns.scopes.webview

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment

class WebViewFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_webview

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView: WebView = requireView().findViewById(R.id.webView)
        webView.getSettings().setJavaScriptEnabled(true)
        val viewClient: WebViewClient = object : WebViewClient() {
            // ActivityNotFoundException is swallowed, so when no app can handle the intent the tap
            // does nothing and nothing crashes.
            private fun startIfHandled(intent: Intent) = try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }

            private fun handleUrl(url: String?) {
                if (url.isNullOrEmpty()) {
                    return
                }

                // SENDTO opens a mail app and DIAL only fills in the dialer. Neither leaves this
                // page, and without such an app the tap does nothing.
                if (url.startsWith("mailto:")) {
                    startIfHandled(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                } else if (url.startsWith("tel:")) {
                    startIfHandled(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                } else {

                    // The WebView is found through the fragment's current view, so once that view
                    // is gone the URL is not loaded.
                    val backWebView = this@WebViewFragment.view?.findViewById<WebView>(R.id.webView)
                    backWebView?.loadUrl(url)
                }
            }


            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url
                // Kotlin's toString on a null Uri yields "null", so this path never hands
                // handleUrl a null.
                handleUrl(url.toString())
                return true
            }

            // Older platform versions call this String overload instead of the request-based one.
            @SuppressWarnings("deprecation")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                handleUrl(url)
                return true
            }
        }
        webView.setWebViewClient(viewClient)
        arguments?.also {
            // When arguments exist, a missing "url" makes !! throw.
            webView.loadUrl(it.getString("url")!!)
            requireView().findViewById<TextView>(R.id.titleTV)?.text = it.getString("title")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}

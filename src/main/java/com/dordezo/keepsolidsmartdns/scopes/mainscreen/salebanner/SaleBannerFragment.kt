/*
 * Loads the sales banner page whose link is stored in preferences, and sends taps inside it to the
 * app's deep-link handling. If the link is null or empty, nothing is loaded and no banner is
 * marked as viewed. A custom WebViewClient intercepts every navigation, so the WebView never
 * follows links itself. Clicks and finished page loads are each reported through an Rx call on the
 * repository, but only when the host activity is a BaseActivity. Errors from those calls are only
 * printed.
 */
package com.dordezo.keepsolidsmartdns.scopes.mainscreen.salebanner

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment

import app.core.AppPreferences

import api.bradaza.BradaZaRepository

import kotlinx.android.synthetic.main.fragment_salebanner.*

import org.koin.android.ext.android.inject

class SaleBannerFragment : BaseFragment() {

    val prefs: AppPreferences by inject()
    val service: BradaZaRepository by inject()

    override fun getLayoutId(): Int {
        return R.layout.fragment_salebanner
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val salesBannerInfo = prefs.getSalesBannerInfo()
        if (!salesBannerInfo.link.isNullOrEmpty()) {
            webView?.loadUrl(salesBannerInfo.link)

            webView.settings.javaScriptEnabled = true
            webView.webViewClient = object : WebViewClient() {

                // Both the request overload and the older string overload are overridden so links
                // are caught on every API level. Returning true stops the WebView from loading the
                // URL itself.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    request.url?.let { openLink(it.toString()) }

                    return true
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    openLink(url)

                    return true
                }

                fun openLink(url: String) {
                    // Banner info is read again at click time rather than taken from the captured
                    // value, so the click is reported for whatever banner is stored then.
                    val currentBannerInfo = prefs.getSalesBannerInfo()

                    activity?.let {
                        getBaseRouter().handleDeepLink(it, url, prefs.loadUserInfo(), false)

                        if (it is BaseActivity) {

                            // The subscription is not kept, successes are ignored, and failures
                            // are only printed.
                            service.clickBannerRx(currentBannerInfo)
                                .subscribe({}, { err ->
                                    err.printStackTrace()
                                })
                        }
                    }
                }

                // Runs each time a page finishes loading, so a view can be reported more than once
                // for one banner.
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)

                    val currentBannerInfo = prefs.getSalesBannerInfo()

                    activity?.let {

                        if (it is BaseActivity) {

                            service.viewBannerRx(currentBannerInfo)
                                .subscribe({}, { err ->
                                    err.printStackTrace()
                                })
                        }
                    }
                }
            }

            // Requires a non-null id whenever a link is present, because the non-null assertion
            // throws otherwise.
            prefs.putInt("OFFER_BANNER_VIEWED", salesBannerInfo.id!!)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

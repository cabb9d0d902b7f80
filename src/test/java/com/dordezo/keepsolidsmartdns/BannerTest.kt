/*
 * Follows the banner tab from a signed-in start through the server's view and click counters to
 * the handling of a tapped link.
 */
package com.dordezo.keepsolidsmartdns

import android.view.View
import android.webkit.WebView
import app.core.AppPreferences
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.scopes.about.AboutFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.MainScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BannerTest : AppTest() {

    @Test
    fun bannerTabShowsServerBannerReportsViewAndHandsTappedLinkOn() {
        server.addAccount("banner@example.com", "Secret-123", true)
        // The login result is saved in preferences before the activity starts.
        AppPreferences().saveUserInfo(KSFacade.getInstance().authorizer.authorizeWithLogin("banner@example.com", "Secret-123"))
        val activity = mainScreen()
        val main = activity.screen() as MainScreenFragment
        waitUntil("banner tab") { main.requireView().findViewById<View>(R.id.bannerFL).visibility == View.VISIBLE }
        val webView = openTab(activity, R.id.bannerIV).requireView().findViewById<WebView>(R.id.webView)
        val page = shadowOf(webView)
        assertEquals(server.baseUrl() + "pages/sale", page.lastLoadedUrl)
        // Robolectric's WebView loads nothing, so the test calls onPageFinished itself to trigger
        // the view report.
        page.webViewClient.onPageFinished(webView, page.lastLoadedUrl)
        waitUntil("viewbanner") { server.bannerViews(11) == 1 }
        // A tapped app link must be counted as a click on the server and must open the About
        // screen.
        page.webViewClient.shouldOverrideUrlLoading(webView, "bradaza://app/about")
        waitUntil("clickbanner") { server.bannerClicks(11) == 1 }
        assertTrue(activity.screen() is AboutFragment)
    }
}

/*
 * Robolectric tests for the main screen: switching tabs, showing the sale banner tab, opening How
 * to use on the first run, and routing launches from intent extras, intent data and the router's
 * deep links. start() writes the HOW_TO_USE_SHOWED flag before launching, because that flag
 * decides which screen comes first. The helpers then read the current tab from the main screen's
 * child fragment manager and click views by id. Each action is followed by idle(600) so that
 * fragment transactions finish before the assertions run.
 */
package com.dordezo.keepsolidsmartdns

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import app.core.AppPreferences
import com.dordezo.keepsolidsmartdns.api.response.SalesBannerInfo
import com.dordezo.keepsolidsmartdns.scopes.howtouse.HowToUseFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.MainScreenFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.home.HomeFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.manuals.ManualsFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.salebanner.SaleBannerFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.settings.SettingsFragment
import com.dordezo.keepsolidsmartdns.scopes.managemyip.ManageMyIPFragment
import com.dordezo.keepsolidsmartdns.scopes.purchases.PurchasesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainScreenTest : AppTest() {

    /**
     * This is a getter, so each use builds a new AppPreferences instead of keeping one instance
     * for the whole test.
     */
    private val prefs get() = AppPreferences()

    private fun start(intent: Intent? = null, howToUseShowed: Boolean = true): MainActivity {
        // The flag has to be stored before startApp, since the app reads it while picking its
        // first screen.
        prefs.putBoolean("HOW_TO_USE_SHOWED", howToUseShowed)
        val activity = startApp(intent)
        // The wait accepts either screen, so runs with howToUseShowed = false stop waiting once
        // How to use is up instead of timing out.
        waitUntil("main screen") { activity.screen() is MainScreenFragment || activity.screen() is HowToUseFragment }
        idle(600)
        return activity
    }

    private fun MainActivity.main() = screen() as MainScreenFragment
    /**
     * Returns null while nothing is attached to the tab container.
     */
    private fun MainActivity.tab(): Fragment? = main().childFragmentManager.findFragmentById(R.id.fragmentContainer)
    private fun MainActivity.tap(id: Int) {
        main().requireView().findViewById<View>(id).performClick()
        idle(600)
    }

    @Test
    fun eachTabOpensItsScreen() {
        // The banner is saved before launch so that the bannerIV tab is already available when it
        // is tapped below.
        prefs.saveSalesBanner(SalesBannerInfo(server.baseUrl() + "pages/sale", 11))
        val activity = start()
        assertTrue(activity.tab() is HomeFragment)
        activity.tap(R.id.settingsIV)
        assertTrue(activity.tab() is SettingsFragment)
        activity.tap(R.id.bannerIV)
        assertTrue(activity.tab() is SaleBannerFragment)
        activity.tap(R.id.manualsIV)
        assertTrue(activity.tab() is ManualsFragment)
        activity.tap(R.id.homeIV)
        assertTrue(activity.tab() is HomeFragment)
    }

    @Test
    fun bannerTabShownOnlyWithLinkAndFollowsUpdates() {
        val activity = start()
        val banner = activity.main().requireView().findViewById<View>(R.id.bannerFL)
        // No banner has been saved in this test yet, so the banner tab starts hidden.
        assertEquals(View.GONE, banner.visibility)
        prefs.saveSalesBanner(SalesBannerInfo(server.baseUrl() + "pages/sale", 11))
        // Visibility follows the saved banner asynchronously, so the test polls instead of
        // asserting right away.
        waitUntil("banner tab") { banner.visibility == View.VISIBLE }
        prefs.saveSalesBanner(null)
        waitUntil("banner tab hidden") { banner.visibility == View.GONE }
    }

    @Test
    fun howToUseOpensOnceOnFirstRun() {
        val activity = start(howToUseShowed = false)
        assertTrue(activity.screen() is HowToUseFragment)
        // Leaving How to use with back must land on the main screen and record that the screen was
        // shown.
        activity.onBackPressed()
        idle(600)
        assertTrue(activity.screen() is MainScreenFragment)
        assertTrue(prefs.getBoolean("HOW_TO_USE_SHOWED"))
    }

    @Test
    fun launchAction1OpensSettings() {
        // A LAUNCH_ACTION extra of 1 selects the Settings tab.
        val activity = start(Intent().putExtra("LAUNCH_ACTION", 1))
        assertTrue(activity.tab() is SettingsFragment)
    }

    @Test
    fun manualsDeepLinkInIntentDataOpensManuals() {
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("bradaza://app/manuals")))
        assertTrue(activity.tab() is ManualsFragment)
        // After routing the link, the activity clears its intent data.
        assertEquals(null, activity.intent.data)
    }

    @Test
    fun targetAndBundleIdExtrasOpenPurchasesPreselectingThatBundle() {
        // start() would wait for the main or How to use screen, but this launch goes straight to
        // Purchases, so the flag is set here and startApp is called directly.
        prefs.putBoolean("HOW_TO_USE_SHOWED", true)
        val activity = startApp(Intent().putExtra("target", "purchases").putExtra("bundleId", "smartdns_year_1"))
        waitUntil("purchases") { activity.screen() is PurchasesFragment }
        // the fragment drops bundle_id only once it has preselected that bundle
        waitUntil("bundle preselected") { activity.screen()!!.requireArguments().isEmpty }
    }

    @Test
    fun eachBradazaTargetOpensItsScreen() {
        val activity = start()
        val router = activity.getBaseRouter()
        // Each link goes through the router with a null third argument, then idles so the
        // resulting screen or activity can settle.
        fun open(url: String) = router.handleDeepLink(activity, url, null).also { idle(600) }
        open("bradaza://app/managemyip")
        assertTrue(activity.screen() is ManageMyIPFragment)
        open("bradaza://app/settings")
        assertTrue(activity.tab() is SettingsFragment)
        // Maps each link to the URL that the started view intent must carry: the store page for
        // this package, the URL after openlink/, and two site pages.
        val links = mapOf(
            "bradaza://app_market" to "https://play.google.com/store/apps/details?id=com.dordezo.keepsolidsmartdns",
            "bradaza://openlink/https://example.org/x" to "https://example.org/x",
            "bradaza://site/pricing" to "https://www.vendor.example/bradaza/pricing",
            "bradaza://office" to "https://my.vendor.example/"
        )
        for ((url, opened) in links) {
            open(url)
            // The link is passed as the assertion message, so a failure names the route that
            // broke.
            assertEquals(url, opened, shadowOf(activity).nextStartedActivity?.dataString)
        }
    }
}

/*
 * Tests for the Purchases screen, run against BillingClient's static purchase switches and the
 * test server. Before each test, a new account is signed in through KSFacade, its user info is
 * saved, and How to use is marked as seen. Each test then opens Purchases from Home or through a
 * deep link. The account's expiration on the server counts as proof that a purchase was validated,
 * and the saved account status must later contain the new expiration.
 */
package com.dordezo.keepsolidsmartdns

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.AppPreferences
import com.android.billingclient.api.BillingClient
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.MainScreenFragment
import com.dordezo.keepsolidsmartdns.scopes.purchases.PurchasesFragment
import com.dordezo.keepsolidsmartdns.scopes.upgradetomd.UpgradeToMdFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowToast

class PurchasesTest : AppTest() {

    private lateinit var email: String
    private lateinit var activity: MainActivity

    @Before
    fun signIn() {
        // Billing state is static, so it is reset here to keep one test's purchases from leaking
        // into the next.
        BillingClient.setPurchasesPaid(false)
        BillingClient.clearPurchases()
        // nanoTime makes the email unique, so each test starts with a fresh server account and a
        // fresh expiration.
        email = "buyer${System.nanoTime()}@example.com"
        server.addAccount(email, "Secret-pass-1", true)
        // Logs in through the facade and stores the returned user info, so the app starts up as
        // signed in.
        val info = KSFacade.getInstance().authorizer.authorizeWithLogin(email, "Secret-pass-1")
        GlobalContext.get().get<AppPreferences>().saveUserInfo(info)
        GlobalContext.get().get<AppPreferences>().putBoolean("HOW_TO_USE_SHOWED", true)
    }

    /** Starts the app and taps Home's purchases button; gives the Purchases screen. */
    private fun openPurchases(unreachable: Boolean = false): PurchasesFragment {
        activity = startApp()
        waitUntil("main screen") { activity.screen() is MainScreenFragment }
        idle(600)
        // Connectivity is changed only after the main screen has loaded, so only the Purchases
        // load sees an unreachable server.
        server.setUnreachable(unreachable)
        // The Home tab is the main screen's current child fragment, and purchasesFL on it opens
        // Purchases.
        val home = (activity.screen() as MainScreenFragment).childFragmentManager.findFragmentById(R.id.fragmentContainer)!!
        home.requireView().findViewById<View>(R.id.purchasesFL).performClick()
        waitUntil("purchases") { activity.screen() is PurchasesFragment }
        return activity.screen() as PurchasesFragment
    }

    private fun PurchasesFragment.items(): ViewGroup = requireView().findViewById(R.id.purchaseItemsLL)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun loaded(): ViewGroup {
        val list = openPurchases().items()
        // Three rows make up the full catalogue. The extra idle lets the store prices be filled in
        // after the rows appear.
        waitUntil("purchases listed") { list.childCount == 3 }
        idle(600)
        return list
    }

    @Test
    fun listShowsCatalogueWithStorePricesAndRestoreSaysWhatItFound() {
        val list = loaded()
        val month = list.getChildAt(0)
        assertEquals("DNS service for 1 month", month.text(R.id.purchaseTitleTV))
        assertEquals("DNS service on all your devices", month.text(R.id.purchaseTextTV))
        // The price is split across integer, decimal and currency views. Joined with spaces, they
        // read 4, 99 and USD.
        assertEquals("4 99 USD", "${month.text(R.id.purchasePriceTV)} ${month.text(R.id.purchasePriceDecimalTV)} ${month.text(R.id.purchaseCurrencyTV)}")
        assertEquals("Billed monthly", month.text(R.id.purchasePeriodTV))
        // The third product is a one-time purchase.
        assertEquals("Billed once", list.getChildAt(2).text(R.id.purchasePeriodTV))

        activity.screen()!!.requireView().findViewById<View>(R.id.restoreTV).performClick()
        waitUntil("restore answer") { ShadowToast.getTextOfLatestToast() != null }
        // clearPurchases left nothing owned, so restore reports that the receipt names no product.
        assertEquals("The receipt names no product", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noConnectionShowsNoInternetViewAndReloadLoadsList() {
        val screen = openPurchases(unreachable = true)
        val error = screen.requireView().findViewById<View>(R.id.noInternetError)
        waitUntil("no internet view") { error.visibility == View.VISIBLE }
        server.setUnreachable(false)
        error.findViewById<View>(R.id.reloadTV).performClick()
        waitUntil("purchases listed") { screen.items().childCount == 3 }
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun unpaidPurchaseGrantsNothingAndPaidIsValidatedAndAccountRefreshed() {
        val list = loaded()
        val before = server.expiration(email)
        // An unpaid purchase must leave the screen open, keep all three rows, and leave the
        // expiration unchanged.
        list.getChildAt(0).performClick()
        // There is no event to wait for when nothing happens, so the test idles for a fixed second
        // before checking.
        idle(1000)
        assertTrue(activity.screen() is PurchasesFragment)
        assertEquals(3, list.childCount)
        assertEquals(before, server.expiration(email))

        BillingClient.setPurchasesPaid(true)
        list.getChildAt(0).performClick()
        // A paid purchase is validated by the server, which moves the expiration forward. After
        // that the screen closes.
        waitUntil("validated") { server.expiration(email) > before }
        waitUntil("screen closed") { activity.screen() is MainScreenFragment }
        val prefs = GlobalContext.get().get<AppPreferences>()
        waitUntil("account refreshed") {
            // The saved account status is a string, and it must contain the server's new
            // expiration value.
            prefs.getString("PREF_KS_ACCOUNT_STATUS")?.contains("${server.expiration(email)}") == true
        }
    }

    @Test
    fun restoreFindsTheOwnedSubscriptionAndValidatesIt() {
        // Paid before the first tap, so this buy goes through and the subscription becomes owned.
        BillingClient.setPurchasesPaid(true)
        loaded().getChildAt(0).performClick()
        waitUntil("bought") { activity.screen() is MainScreenFragment }
        val expiration = server.expiration(email)

        // Opens Purchases a second time to restore the subscription just bought.
        loaded()
        activity.screen()!!.requireView().findViewById<View>(R.id.restoreTV).performClick()
        waitUntil("restored") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.S_RESTORE_ALERT_MESSAGE) }
        waitUntil("screen closed") { activity.screen() is MainScreenFragment }
        // Restore validates the owned purchase again without extending the expiration.
        assertEquals(expiration, server.expiration(email))
        waitUntil("account refreshed") { GlobalContext.get().get<AppPreferences>().getString("PREF_KS_ACCOUNT_STATUS")?.contains("$expiration") == true }
    }

    @Test
    fun mdBundleOpensUpgradeToMdWithBothPeriodsAndBuys() {
        val list = loaded()
        // The second catalogue row is the bundle that leads to the upgrade screen.
        list.getChildAt(1).performClick()
        waitUntil("upgrade to MD") { activity.screen() is UpgradeToMdFragment }
        val md = activity.screen()!!.requireView()
        // The MD title fills in later than the rest of the screen, so the test waits for it before
        // reading the other fields.
        waitUntil("both periods") { md.text(R.id.titleMdTV).isNotEmpty() }
        assertEquals("DNS service for 1 year", md.text(R.id.titleTV))
        assertEquals("Billed yearly", md.text(R.id.periodTV))
        assertEquals("DNS service and VPN for 1 year", md.text(R.id.titleMdTV))
        assertEquals("$ 49.99", md.text(R.id.priceMdTV))
        assertEquals("Save 30%", md.text(R.id.savePercentageTV))

        val before = server.expiration(email)
        BillingClient.setPurchasesPaid(true)
        // Buying from the MD card must be validated, and every purchase screen must close back to
        // the main screen.
        md.findViewById<View>(R.id.purchaseMdMCV).performClick()
        waitUntil("validated") { server.expiration(email) > before }
        waitUntil("screens closed") { activity.screen() is MainScreenFragment }
    }

    @Test
    fun deepLinkBundleIdBuysThatProductAtOnce() {
        BillingClient.setPurchasesPaid(true)
        val before = server.expiration(email)
        // The bundleId query parameter makes the app buy that product at launch, without a tap.
        activity = startApp(Intent(Intent.ACTION_VIEW, Uri.parse("bradaza://app/purchases?bundleId=smartdns_month_1")))
        waitUntil("validated") { server.expiration(email) > before }
        // The month bundle adds 30 days, and 30 × 86400 = 2,592,000 seconds.
        assertEquals(30 * 86400L, server.expiration(email) - before)
        waitUntil("screen closed") { activity.screen() is MainScreenFragment }
    }
}

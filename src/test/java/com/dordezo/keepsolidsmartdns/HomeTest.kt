/*
 * Drives the home screen and the DNS service end to end against the test server. startHome signs
 * in if asked, presets the preferences read at start, launches MainActivity and waits for the home
 * fragment. switchTo taps the DNS switch, and runServices hands the app's queued start and stop
 * requests to the companion's KSDNSService controller. ShadowVpnBuilder records the DNS servers
 * instead of opening a tunnel.
 */
package com.dordezo.keepsolidsmartdns

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.AppPreferences
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.dns.KSDNSService
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.MainScreenFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.home.HomeFragment
import com.dordezo.keepsolidsmartdns.scopes.managemyip.ManageMyIPFragment
import com.dordezo.keepsolidsmartdns.scopes.purchases.PurchasesFragment
import com.dordezo.sdk.emaui.activity.EmaAuthActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import java.net.InetAddress
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@Config(shadows = [HomeTest.ShadowVpnBuilder::class])
class HomeTest : AppTest() {

    /**
     * The platform's VpnService.Builder needs Android's libcore (parseNumericAddress), its package
     * service and its VPN service: this parses with the JDK, takes the excluded app as installed
     * and, instead of opening a tunnel (no descriptor can be made here), records the DNS servers set.
     */
    @Implements(VpnService.Builder::class)
    class ShadowVpnBuilder {
        @RealObject lateinit var real: VpnService.Builder

        /**
         * Parses the text with the JDK and hands the result to the builder's InetAddress overload.
         */
        @Implementation
        fun addAddress(address: String, prefixLength: Int): VpnService.Builder =
            real.addAddress(InetAddress.getByName(address), prefixLength)

        @Implementation
        fun addDisallowedApplication(packageName: String): VpnService.Builder = real

        @Implementation
        fun establish(): ParcelFileDescriptor? {
            // Reaches the builder's private config through reflection to take the DNS list
            // collected so far.
            dns = ReflectionHelpers.getField(ReflectionHelpers.getField<Any>(real, "mConfig"), "dnsServers")
            return null
        }

        /**
         * Read from the test thread's polling loop; volatile makes a write from another thread
         * visible there.
         */
        companion object { @Volatile var dns: List<String>? = null }
    }

    companion object {
        val app: Application get() = RuntimeEnvironment.getApplication()
        val prefs: AppPreferences get() = GlobalContext.get().get(AppPreferences::class, null, null)
        /**
         * Controller of the single service instance; it survives across runServices calls and is
         * cleared on a stop or after each test.
         */
        var service: ServiceController<KSDNSService>? = null

        fun signIn(server: stubs.server.StandInServer, email: String) {
            server.addAccount(email, "secret12", true)
            KSFacade.getInstance().authorizer.authorizeWithLogin(email, "secret12")
        }

        /** Plays Android's part for the service: delivers the start and stop requests the app made. */
        fun runServices() {
            val shadow = shadowOf(app)
            while (true) {
                // Drains every queued start request: the first one creates the service with its
                // intent, and later ones reuse that controller.
                val intent = shadow.nextStartedService ?: break
                (service ?: Robolectric.buildService(KSDNSService::class.java, intent).create().also { service = it })
                    .withIntent(intent).startCommand(0, 1)
            }
            // A queued stop destroys the service and clears the controller, so the next start
            // builds a new one.
            if (shadow.nextStoppedService != null) service?.destroy().also { service = null }
        }

        fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?
    }

    fun clickDialog(button: Int) {
        dialog()!!.getButton(button).performClick()
        idle(100)
    }

    /**
     * Home sits in the main screen's own child container; this is null while another screen is
     * shown.
     */
    fun MainActivity.home() = (screen() as? MainScreenFragment)?.childFragmentManager
        ?.findFragmentById(R.id.fragmentContainer) as? HomeFragment

    fun MainActivity.text(id: Int) = home()!!.requireView().findViewById<TextView>(id).text.toString()

    private fun startHome(email: String?, autoSendIp: Boolean = false, connections: Int = 0): MainActivity {
        // These statics outlive a test: the recorded DNS list is cleared, and a null prepare
        // result means VPN consent is already given.
        ShadowVpnBuilder.dns = null
        ShadowVpnService.setPrepareResult(null)
        // The sign-in and preferences are in place before startApp, so the app reads them on its
        // first start.
        email?.let { signIn(server, it) }
        prefs.putBoolean("HOW_TO_USE_SHOWED", true)
        prefs.putBoolean("AUTO_SEND_IP", autoSendIp)
        prefs.putInt("CONNECTION_COUNT", connections)
        val activity = startApp()
        waitUntil("home") { activity.home()?.view != null }
        // Lets the main looper run 600 ms of posted and delayed work after the view appears.
        idle(600)
        return activity
    }

    private fun MainActivity.switchTo(on: Boolean) {
        home()!!.requireView().findViewById<View>(R.id.dnsSwitch).performClick()
        // Runs the queued service requests on each poll, so the state counts only once the app's
        // request has reached the service.
        waitUntil("service ${if (on) "on" else "off"}") { runServices(); KSDNSService.isServiceEnabled() == on }
    }

    @After
    fun stopService() {
        // Runs before AppTest's @After, so the service is destroyed while Koin is still up.
        service?.destroy()
        service = null
    }

    @Test
    fun switchOnSendsIpAsksConsentAndStartsDnsServiceSwitchOffStopsIt() {
        val activity = startHome("home-on@example.com", autoSendIp = true)
        // A non-null prepare result makes VpnService.prepare return this intent, so the app must
        // ask for consent.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        // Tapped by hand rather than with switchTo, because the service cannot come up before
        // consent is answered.
        activity.home()!!.requireView().findViewById<View>(R.id.dnsSwitch).performClick()
        waitUntil("consent asked") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The address is sent before consent is answered; the server sees the loopback address as
        // the client's.
        assertEquals("127.0.0.1", server.whitelistedIp("home-on@example.com"))
        val consent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(7001, consent.requestCode)

        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        waitUntil("tunnel") { runServices(); ShadowVpnBuilder.dns != null }
        assertEquals(listOf("198.51.100.53", "192.0.2.53"), ShadowVpnBuilder.dns)
        val notification = shadowOf(service!!.get()).lastForegroundNotification
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        waitUntil("connected") { activity.text(R.id.statusTV) == activity.getString(R.string.S_CONNECTION_STATUS_CONNECTED) }
        assertEquals("198.51.100.53", activity.text(R.id.choosedDNSIPTV))
        assertEquals(activity.getString(R.string.S_DNS_ON_TIP), activity.text(R.id.statusDescriptionTV))

        activity.switchTo(false)
        waitUntil("disconnected") { activity.text(R.id.statusTV) == activity.getString(R.string.S_CONNECTION_STATUS_DISCONNECTED) }
    }

    @Test
    fun switchWithoutAccountOffersSignIn() {
        val activity = startHome(null)
        // With no account signed in, the switch still brings the service up before the alert is
        // checked.
        activity.switchTo(true)
        waitUntil("alert") { dialog()?.isShowing == true }
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        val ema = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EmaAuthActivity::class.java.name, ema.intent.component?.className)
    }

    @Test
    fun notificationDisconnectActionStopsService() {
        val activity = startHome("home-notify@example.com")
        activity.switchTo(true)
        // Sends the first action's PendingIntent as a tap would; its broadcast reaches the
        // notification receiver, which disables the service.
        shadowOf(service!!.get()).lastForegroundNotification.actions[0].actionIntent.send()
        waitUntil("service off") { runServices(); !KSDNSService.isServiceEnabled() }
        // A null controller shows that runServices saw a stop request and destroyed the service.
        assertNull(service)
    }

    @Test
    fun networkChangeSendsIpAfterFiveSecondsAndBroadcastsStatus() {
        val activity = startHome("home-net@example.com")
        activity.switchTo(true)
        assertNull(server.whitelistedIp("home-net@example.com"))
        var broadcasts = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { broadcasts++ }
        }, IntentFilter("ACCOUNT_STATUS_CHANGED"))
        // Enabled only now, so only the network change below can send the address.
        prefs.putBoolean("AUTO_SEND_IP", true)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Each registered network callback is told the active network is available, as a network
        // change would do.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        // Runs 4.9 s of main-looper time; the sleep gives background threads time to reach the
        // server had anything been sent early, and the address must still be missing.
        idle(4_900)
        Thread.sleep(300)
        assertNull(server.whitelistedIp("home-net@example.com"))
        // The next polls pass the 5 s mark; exactly one status broadcast is then expected, with
        // the address stored.
        waitUntil("status broadcast") { broadcasts == 1 }
        assertEquals("127.0.0.1", server.whitelistedIp("home-net@example.com"))
    }

    @Test
    fun unregisteredIpRaisesAlertLeadingToManageMyIp() {
        val activity = startHome("home-ip@example.com")
        activity.switchTo(true)
        waitUntil("alert") { dialog()?.isShowing == true }
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        waitUntil("manage my ip") { activity.screen() is ManageMyIPFragment }
        activity.onBackPressed()
        waitUntil("home again") { activity.home()?.view != null }
        idle(600)
        activity.home()!!.requireView().findViewById<View>(R.id.statusDescriptionTV).performClick()
        waitUntil("manage my ip from status") { activity.screen() is ManageMyIPFragment }
    }

    @Test
    fun expiredAccountOffersPurchases() {
        // The account is created here with an expiry one hour ago in epoch seconds. startHome gets
        // no email, so it does not sign in again.
        server.addAccount("home-expired@example.com", "secret12", true)
        server.setExpiration("home-expired@example.com", System.currentTimeMillis() / 1000 - 3600)
        KSFacade.getInstance().authorizer.authorizeWithLogin("home-expired@example.com", "secret12")
        val activity = startHome(null)
        waitUntil("expired alert") { dialog()?.isShowing == true }
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        waitUntil("purchases") { activity.screen() is PurchasesFragment }
    }

    @Test
    fun rateUsAfterThreeConnectionsOpensStore() {
        val activity = startHome("home-rate@example.com", connections = 3)
        waitUntil("rate us") { dialog()?.isShowing == true }
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("https://play.google.com/store/apps/details?id=com.dordezo.keepsolidsmartdns",
            shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(dialog()!!.isShowing)
    }

    @Test
    fun rateUsComesBackSixtyDaysLaterAcrossAClockChange() {
        val zone = TimeZone.getDefault()
        try {
            // Clocks went forward 30 days ago, so the last 60 days are one hour short.
            val forward = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -30) }
            val back = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 30) }
            // A zone with no base offset and one hour of daylight saving from 30 days ago to 30
            // days ahead, switching at local midnight on those dates.
            TimeZone.setDefault(SimpleTimeZone(0, "Forward", forward[Calendar.MONTH], forward[Calendar.DAY_OF_MONTH], 0,
                3_600_000, back[Calendar.MONTH], back[Calendar.DAY_OF_MONTH], 0, 3_600_000))
            // The same wall-clock time 60 calendar days ago; with the hour lost, that is 60 × 24 −
            // 1 = 1439 hours ago, and the prompt must still appear.
            prefs.putLong("RATE_US_SHOWED_TIME", Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -60) }.timeInMillis)
            startHome("home-rate-again@example.com", connections = 3)
            waitUntil("rate us") { dialog()?.isShowing == true }
        } finally {
            // The default zone is JVM-wide, so it is restored even when the test fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun enableWithoutDnsServersStopsTheService() {
        startHome(null)
        prefs.setPrimaryDns(null)
        // Built directly with the enable action instead of through runServices, so it is not the
        // companion's controller and is destroyed here.
        val controller = Robolectric.buildService(KSDNSService::class.java, Intent("com.dordezo.keepsolidsmartdns.ACTION_ENABLE"))
            .create().startCommand(0, 1)
        // With no primary DNS, the service must stop itself and report disabled.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertFalse(KSDNSService.isServiceEnabled())
        controller.destroy()
    }
}

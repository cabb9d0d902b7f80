/*
 * Tests the startup paths that decide where the app opens. signIn seeds a server account,
 * authorizes through KSFacade and saves the user info before launch, and it sets the guide flag as
 * well. reachesHome waits first for MainScreenFragment and then for HomeFragment in its container.
 * A confirmed account reaches Home and stores DNS servers and an account status, while an
 * unconfirmed one starts EmaAuthActivity. PREF_REAUTH logs out first, an unreachable server logs
 * out and retries, and any other server error shows a Reload dialog.
 */
package com.dordezo.keepsolidsmartdns

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.AppPreferences
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.MainScreenFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.home.HomeFragment
import com.dordezo.sdk.emaui.activity.EmaAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf

class SplashTest : AppTest() {

    /**
     * A new AppPreferences on each read, so every access goes through stored values rather than
     * one cached object.
     */
    private val prefs get() = AppPreferences()

    private fun signIn(email: String, confirmed: Boolean = true) {
        server.addAccount(email, "Secret-123", confirmed)
        // Authorizing before startApp makes the app launch with a stored, signed-in user.
        prefs.saveUserInfo(KSFacade.getInstance().authorizer.authorizeWithLogin(email, "Secret-123"))
        prefs.putBoolean("HOW_TO_USE_SHOWED", true)
    }

    private fun MainActivity.reachesHome() {
        waitUntil("main screen") { screen() is MainScreenFragment }
        waitUntil("home") {
            (screen() as MainScreenFragment).childFragmentManager.findFragmentById(R.id.fragmentContainer) is HomeFragment
        }
    }

    @Test
    fun signedInConfirmedAccountReachesHomeWithDnsServersSaved() {
        signIn("splash-ok@example.com")
        startApp().reachesHome()
        // The primary and secondary DNS values come from the server's answer during startup.
        assertEquals("198.51.100.53", prefs.getPrimaryDns())
        assertEquals("192.0.2.53", prefs.getSecondaryDns())
        assertNotNull(prefs.getAccountStatus())
    }

    @Test
    fun unconfirmedAccountOpensSignInFlow() {
        signIn("splash-unconfirmed@example.com", confirmed = false)
        val activity = startApp()
        waitUntil("sign-in flow") {
            // peek leaves the intent queued, so polling does not consume it.
            shadowOf(activity).peekNextStartedActivity()?.component?.className == EmaAuthActivity::class.java.name
        }
    }

    @Test
    fun reauthFlagLogsOutFirst() {
        signIn("splash-reauth@example.com")
        prefs.putBoolean("PREF_REAUTH", true)
        startApp().reachesHome()
        // The reauth flag logs the stored session out, yet startup still reaches Home, now without
        // a token.
        assertNull(KSFacade.getInstance().accessToken)
        assertEquals(false, prefs.getBoolean("PREF_REAUTH"))
    }

    /** Unreachable answers 503, a session error: the app logs out and retries until the server answers. */
    @Test
    fun sessionErrorLogsOutAndRetries() {
        signIn("splash-down@example.com")
        server.setUnreachable(true)
        val activity = startApp()
        // The test waits for the logout before making the server reachable again, so the retry is
        // what reaches Home.
        waitUntil("logged out") { KSFacade.getInstance().accessToken == null }
        server.setUnreachable(false)
        activity.reachesHome()
        // The logout also removed the saved user info.
        assertNull(prefs.loadUserInfo())
    }

    /** Any other server error shows the Reload/Cancel dialog with the server's text; Reload retries. */
    @Test
    fun serverErrorShowsRetryDialog() {
        prefs.putBoolean("HOW_TO_USE_SHOWED", true)
        // The failure stays set on the server until it is cleared, so the finally block clears it
        // even when an assertion fails.
        server.failRoute("regions/list", 500, "DNS list is down")
        try {
            val activity = startApp()
            waitUntil("error dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("DNS list is down", dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
            // While the dialog shows, startup has not moved to the main screen.
            assertFalse(activity.screen() is MainScreenFragment)
            // Clearing the failure before Reload lets the retry succeed and reach Home.
            server.failRoute(null, 0, null)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            activity.reachesHome()
        } finally {
            server.failRoute(null, 0, null)
        }
    }
}

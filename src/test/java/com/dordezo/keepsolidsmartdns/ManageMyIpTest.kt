/*
 * Tests for the manage-my-IP screen, opened through its deep link after signing in with HomeTest's
 * helpers. Reset fills in the address the test server sees, which is 127.0.0.1. Apply registers
 * that address with the server, and an account refresh writes it back into the registered field.
 * An address the server rejects shows the server's own error text in a toast and leaves the
 * registered field empty.
 */
package com.dordezo.keepsolidsmartdns

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import api.bradaza.AccountService
import com.dordezo.keepsolidsmartdns.scopes.managemyip.ManageMyIPFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowToast

class ManageMyIpTest : AppTest() {

    private fun openFromDeepLink(email: String): MainActivity {
        HomeTest.signIn(server, email)
        HomeTest.prefs.putBoolean("HOW_TO_USE_SHOWED", true)
        return open()
    }

    private fun open(): MainActivity {
        val activity = startApp(Intent(Intent.ACTION_VIEW, Uri.parse("bradaza://app/managemyip")))
        waitUntil("manage my ip") { activity.screen() is ManageMyIPFragment }
        return activity
    }

    private fun MainActivity.field(id: Int) = screen()!!.requireView().findViewById<TextView>(id)

    @Test
    fun resetThenApplyRegistersCurrentIpAndStatusBroadcastRefreshesIt() {
        val activity = openFromDeepLink("ip-apply@example.com")
        activity.field(R.id.resetTV).performClick()
        waitUntil("current ip") { activity.field(R.id.ipET).text.toString() == "127.0.0.1" }
        activity.field(R.id.applyTV).performClick()
        waitUntil("registered") { activity.field(R.id.registeredIpTV).text.toString() == "127.0.0.1" }
        assertEquals(activity.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast())
        // Confirms on the server side that the address was whitelisted for this account.
        assertEquals("127.0.0.1", server.whitelistedIp("ip-apply@example.com"))

        // The field is cleared first, so the wait below can only pass if refreshAll rewrites it.
        activity.field(R.id.registeredIpTV).text = ""
        GlobalContext.get().get<AccountService>(AccountService::class, null, null).refreshAll()
        waitUntil("refreshed from account-status") { activity.field(R.id.registeredIpTV).text.toString() == "127.0.0.1" }
        // Opened again, the screen shows the registered address at once.
        assertEquals("127.0.0.1", open().field(R.id.registeredIpTV).text.toString())
    }

    @Test
    fun rejectedAddressShowsServerError() {
        val activity = openFromDeepLink("ip-reject@example.com")
        // The first octet, 999, is out of range for IPv4.
        activity.field(R.id.ipET).text = "999.1.1.1"
        activity.field(R.id.applyTV).performClick()
        waitUntil("error") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid IP address: 999.1.1.1", ShadowToast.getTextOfLatestToast())
        // After a rejection, nothing is shown as registered.
        assertEquals("", activity.field(R.id.registeredIpTV).text.toString())
    }
}

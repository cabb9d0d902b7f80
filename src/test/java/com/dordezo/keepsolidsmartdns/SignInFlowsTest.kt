/*
 * Drives the sign-in SDK's later screens (email confirmation, one-time password, password
 * recovery, sign-up password and two-factor) against the test server, using EmaTest's helpers.
 * Each test seeds accounts on the server, opens the flow from Home with openEma and moves to the
 * screen under test with waitFor. It reads codes the server mailed through lastCode and outbox.
 * Several tests type a wrong code first, so they also check that the error view appears before the
 * right code is accepted. Successful flows end in assertSignedIn, which returns the result to
 * MainActivity and opens Purchases.
 */
package com.dordezo.keepsolidsmartdns

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.sdk.emaui.fragment.auth.EmaAuthFragment
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import com.dordezo.sdk.emaui.fragment.confirmation.EmaEmailConfirmFragment
import com.dordezo.sdk.emaui.fragment.onetimepass.EmaOneTimePasswordFragment
import com.dordezo.sdk.emaui.fragment.recovery.EmaPassRecoveryFragment
import com.dordezo.sdk.emaui.fragment.signup.EmaRegPasswordFragment
import com.dordezo.sdk.emaui.fragment.tfa.EmaTfaFragment
import com.dordezo.sdk.emaui.ui.EMAEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.StandInServer

class SignInFlowsTest : EmaTest() {

    /**
     * Polls until errorTV is visible on the current fragment, the sign that a typed code was
     * refused.
     */
    private fun waitError() = waitUntil("error shown") { v<View>(R.id.errorTV).isShown }

    @Test
    fun unconfirmedAccountIsConfirmedWithTheMailedPin() {
        // The third argument false creates an unconfirmed account, which makes sign-in stop at the
        // confirmation screen.
        server.addAccount("cora@example.com", "Secret-123", false)
        openEma()
        signIn("cora@example.com", "Secret-123")
        waitFor(EmaEmailConfirmFragment::class.java)
        click(R.id.resendTV)
        // No confirmation pin is on record until the resend request reaches the server, so the
        // test waits before reading it.
        waitUntil("pin mailed") { server.lastCode("cora@example.com", StandInServer.CONFIRMATION) != null }
        type(R.id.pinView, "000000")
        waitError()
        type(R.id.pinView, server.lastCode("cora@example.com", StandInServer.CONFIRMATION))
        // continueTV appears only once the server accepts the pin.
        waitUntil("confirmed") { v<View>(R.id.continueTV).isShown }
        click(R.id.continueTV)
        assertSignedIn("cora@example.com")
    }

    @Test
    fun unconfirmedAccountThatNeedNotConfirmSkipsConfirmation() {
        server.addAccount("sky@example.com", "Secret-123", false)
        // With confirmation not required, the same confirmation screen offers skipTV instead of
        // demanding a pin.
        server.setConfirmationRequired("sky@example.com", false)
        openEma()
        signIn("sky@example.com", "Secret-123")
        waitFor(EmaEmailConfirmFragment::class.java)
        waitUntil("skip offered") { v<View>(R.id.skipTV).isShown }
        click(R.id.skipTV)
        assertSignedIn("sky@example.com")
    }

    @Test
    fun resentOneTimeCodeSignsInANewAccount() {
        openEma()
        // An email unknown to the server makes the auth screen show the sign-up terms control,
        // which enterEmail waits for.
        enterEmail("otto@example.com", R.id.termsSignUpTV)
        click(R.id.termsSignUpTV)
        waitFor(EmaOneTimePasswordFragment::class.java)
        type(R.id.pinView, "000000")
        waitError()
        click(R.id.resendTV)
        // A size of 2 means the code mailed on entering the screen plus the resent one, so
        // lastCode below reads the newer one.
        waitUntil("code resent") { server.outbox("otto@example.com").size == 2 }
        type(R.id.pinView, server.lastCode("otto@example.com", StandInServer.ONE_TIME_PASSWORD))
        assertSignedIn("otto@example.com")
    }

    @Test
    fun recoveryMailsAKnownEmailAndRefusesAnUnknownOne() {
        server.addAccount("rita@example.com", "Secret-123", true)
        openEma()
        enterEmail("rita@example.com", R.id.forgotPasswordTV)
        click(R.id.forgotPasswordTV)
        waitFor(EmaPassRecoveryFragment::class.java)
        click(R.id.sendTV)
        // Both conditions are needed: the server has recorded the recovery mail and the screen
        // shows its sent state.
        waitUntil("sent") { server.lastCode("rita@example.com", StandInServer.PASSWORD_RECOVERY) != null && v<View>(R.id.emailSentTV).isShown }
        click(R.id.signInTV)
        waitUntil("auth screen") { v<View>(R.id.proceedTV).isShown }
        click(R.id.forgotPasswordTV)
        waitFor(EmaPassRecoveryFragment::class.java)
        type(R.id.emailET, "nobody@example.com")
        click(R.id.sendTV)
        // For an email with no account the recovery screen shows the server's message in an alert,
        // and alert() compares its text.
        waitUntil("error") { alert() == "No account was found for this email." }
    }

    @Test
    fun signUpRefusesAWeakPasswordAndRegistersAStrongOne() {
        openEma()
        enterEmail("pia@example.com", R.id.termsSignUpWPass)
        click(R.id.termsSignUpWPass)
        waitFor(EmaRegPasswordFragment::class.java)
        type(R.id.passwordET, "abc")
        click(R.id.btnSignup)
        // A refused weak password changes no screen, so a fixed idle replaces a wait; the field
        // must then be in error and the flow still on the password screen.
        idle(500)
        assertTrue(v<EMAEditText>(R.id.passwordET).errorState && ema.currentFragment is EmaRegPasswordFragment)
        type(R.id.passwordET, "Quiet-Harbor-Lantern-42")
        click(R.id.btnSignup)
        // The accepted password registers the account, and the flow moves on to email confirmation
        // with a confirmation code already mailed.
        waitFor(EmaEmailConfirmFragment::class.java)
        assertTrue(server.lastCode("pia@example.com", StandInServer.CONFIRMATION) != null)
    }

    @Test
    fun twoFactorAccountSignsInWithTheResentMailedCodeOnly() {
        server.addAccount("tess@example.com", "Secret-123", true)
        server.enableTfa("tess@example.com")
        openEma()
        signIn("tess@example.com", "Secret-123")
        waitFor(EmaTfaFragment::class.java)
        waitUntil("code mailed") { server.lastCode("tess@example.com", StandInServer.TFA_CODE) != null }
        // The title shows the one-time-password text, so the two-factor screen starts in
        // mailed-code mode.
        assertEquals(main.getString(R.string.S_EMA_ONE_TIME_PASS), v<TextView>(R.id.titleTV).text.toString())
        type(R.id.pinView, "000000")
        waitError()
        click(R.id.resendEmailCodeTV)
        // Two mails: the code sent when the two-factor screen opened and the resent one.
        waitUntil("code resent") { server.outbox("tess@example.com").size == 2 }
        type(R.id.pinView, server.lastCode("tess@example.com", StandInServer.TFA_CODE))
        assertSignedIn("tess@example.com")
    }

    /**
     * Seeds a confirmed account with two-factor on and signs in up to the two-factor screen,
     * returning the backup codes enableTfa produced.
     */
    private fun signInWithTfa(email: String): List<String> {
        server.addAccount(email, "Secret-123", true)
        val backupCodes = server.enableTfa(email)
        openEma()
        signIn(email, "Secret-123")
        waitFor(EmaTfaFragment::class.java)
        return backupCodes
    }

    @Test
    fun backupCodeChosenFromTheMethodSheetSignsIn() {
        val codes = signInWithTfa("bea@example.com")
        // anotherTfaTV opens the method sheet as a DialogFragment child of the two-factor
        // fragment; the next step takes the first child fragment as that sheet.
        click(R.id.anotherTfaTV)
        idle(100)
        (ema.currentFragment!!.childFragmentManager.fragments[0] as DialogFragment).requireView().findViewById<View>(R.id.recoveryTV).performClick()
        idle(100)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("backup code asked") { v<TextView>(R.id.titleTV).text.toString() == main.getString(R.string.S_EMA_BACKUP_CODE) }
        // Any backup code from enableTfa is expected to work; the first one is used.
        type(R.id.pinView, codes[0])
        assertSignedIn("bea@example.com")
    }

    @Test
    fun tooManyWrongTfaCodesShowTheBlockedCountdown() {
        signInWithTfa("bo@example.com")
        // Each refused code clears pinView, and waiting for that lets each of the five attempts be
        // counted before the next is typed.
        repeat(5) {
            type(R.id.pinView, "000000")
            waitUntil("code refused") { v<TextView>(R.id.pinView).text.isEmpty() }
        }
        // After the fifth refusal the pin field hides and the countdown timer shows.
        waitUntil("countdown") { v<View>(R.id.timerTV).isShown && !v<View>(R.id.pinView).isShown }
    }

    @Test
    fun backOnConfirmationLogsOutToTheAuthScreen() {
        server.addAccount("cid@example.com", "Secret-123", false)
        openEma()
        signIn("cid@example.com", "Secret-123")
        waitFor(EmaEmailConfirmFragment::class.java)
        ema.onBackPressed()
        // Back on the confirmation screen returns to the auth screen and also clears KSFacade's
        // access token.
        waitUntil("auth screen") { ema.currentFragment is EmaAuthFragment && KSFacade.getInstance().accessToken == null }
    }
}

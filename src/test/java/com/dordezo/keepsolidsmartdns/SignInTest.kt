/*
 * EmaTest opens the sign-in SDK's EmaAuthActivity the way the app does and gives short helpers
 * that act on its current fragment. SignInTest uses them for password sign-in, sign-up terms,
 * cancelling, support, guest login, onboarding, the account picker and the authenticator service.
 * openEma starts the app and taps Home's Purchases. startFlow takes the intent MainActivity
 * started for a result and builds that activity with Robolectric. handBack later passes the
 * finished activity's result back through receiveResult. The order matters: main must exist before
 * startFlow, and v, type and click only work after startFlow has set ema.
 */
package com.dordezo.keepsolidsmartdns

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.AppPreferences
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.AccountManagerHelper
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.MainScreenFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.home.HomeFragment
import com.dordezo.keepsolidsmartdns.scopes.purchases.PurchasesFragment
import com.dordezo.sdk.emaui.activity.EmaAuthActivity
import com.dordezo.sdk.emaui.api.EMAHelper
import com.dordezo.sdk.emaui.fragment.auth.EmaAuthFragment
import com.dordezo.sdk.emaui.fragment.onboarding.EmaOnboardingFragment
import com.dordezo.sdk.emaui.fragment.onetimepass.EmaOneTimePasswordFragment
import com.dordezo.sdk.emaui.fragment.webview.EmaSimpleWebViewFragment
import com.dordezo.sdk.emaui.utils.EMAOnboardingInfo
import com.dordezo.sdk.emaui.utils.accounts.AuthenticatorService
import com.dordezo.sdk.emaui.ui.EMAEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zendesk.support.guide.HelpCenterActivity

/** Opens the sign-in flow from the app's Home and drives its screens. */
abstract class EmaTest : AppTest() {
    /**
     * main is set by openEma or directly by a test, and request and ema only by startFlow; reading
     * any of them earlier throws because they are lateinit.
     */
    lateinit var main: MainActivity
    lateinit var request: Intent
    lateinit var ema: EmaAuthActivity

    /**
     * Finds HomeFragment among the main screen's child fragments; null while another screen shows,
     * so callers can poll it.
     */
    fun home() = (main.screen() as? MainScreenFragment)?.childFragmentManager?.fragments?.firstOrNull { it is HomeFragment }

    /** Builds the flow MainActivity started, as Android would. */
    fun startFlow() {
        // Robolectric hands out each for-result start once, so every startFlow call takes the next
        // one, as the account-picker loop does for each flow it opens.
        request = shadowOf(main).nextStartedActivityForResult.intent
        // setup runs create, start and resume, so the flow's first fragment is showing once this
        // returns.
        ema = Robolectric.buildActivity(EmaAuthActivity::class.java, request).setup().get()
    }

    /** Home's Purchases without an account opens the auth flow (NavigationManager.showEma, 7852). */
    fun openEma() {
        AppPreferences().putBoolean("HOW_TO_USE_SHOWED", true)
        main = startApp()
        waitUntil("home") { home()?.view != null }
        home()!!.requireView().findViewById<View>(R.id.purchasesFL).performClick()
        startFlow()
    }

    /**
     * Looks only inside the current fragment's view; throws if no fragment is current, so callers
     * wait for the fragment first.
     */
    fun <T : View> v(id: Int): T = ema.currentFragment!!.requireView().findViewById(id)
    fun type(id: Int, text: String) = v<EditText>(id).setText(text)
    fun click(id: Int) = v<View>(id).performClick()
    /**
     * The class's simple name is the wait label; isInstance also accepts subclasses.
     */
    fun waitFor(what: Class<*>) = waitUntil(what.simpleName) { what.isInstance(ema.currentFragment) }
    /**
     * Null when no dialog has shown or the latest one is not an AlertDialog, so comparisons with
     * an expected text stay false until the alert appears.
     */
    fun alert() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Sends an email from the auth screen and waits for its registration status. */
    fun enterEmail(email: String, shown: Int) {
        type(R.id.emailET, email)
        click(R.id.proceedTV)
        // shown is the view that signals the server's answer: passwordET for a registered email,
        // or a sign-up terms control for a new one.
        waitUntil("view $shown") { v<View>(shown).isShown }
    }

    fun signIn(email: String, password: String) {
        enterEmail(email, R.id.passwordET)
        type(R.id.passwordET, password)
        // The second proceedTV click submits the password typed after the field appeared.
        click(R.id.proceedTV)
    }

    /** Hands the flow's result back to MainActivity as Android does. */
    fun handBack() {
        // The result code and intent are read only after the flow finishes, when they no longer
        // change.
        waitUntil("flow ends") { ema.isFinishing }
        // Passing the original request lets MainActivity receive the result under the request code
        // it used.
        shadowOf(main).receiveResult(request, shadowOf(ema).resultCode, shadowOf(ema).resultIntent)
    }

    fun assertSignedIn(email: String) {
        handBack()
        assertEquals(Activity.RESULT_OK, shadowOf(ema).resultCode)
        assertEquals(email, main.prefs.loadUserInfo()?.userName)
        waitUntil("home again") { home()?.view != null }
        idle(600)
        home()!!.requireView().findViewById<View>(R.id.purchasesFL).performClick()
        // A missing Purchases screen or list counts as 0 children, so the wait continues until
        // items are listed.
        waitUntil("purchases") { (main.screen() as? PurchasesFragment)?.view?.findViewById<ViewGroup>(R.id.purchaseItemsLL)?.childCount ?: 0 > 0 }
    }
}

class SignInTest : EmaTest() {

    @Test
    fun registeredEmailSignsInWithItsPasswordAfterAWrongOne() {
        server.addAccount("ann@example.com", "Secret-123", true)
        openEma()
        signIn("ann@example.com", "wrong-one")
        // A wrong password keeps the flow open and shows the server's message, naming the email,
        // in an alert.
        waitUntil("error") { alert() == "The password for ann@example.com is wrong." }
        type(R.id.passwordET, "Secret-123")
        click(R.id.proceedTV)
        assertSignedIn("ann@example.com")
    }

    @Test
    fun newEmailSignsUpWithTermsLinksToTheOneTimePasswordScreenWhichOffersThePassword() {
        openEma()
        // For an invalid address the wait ends at once because emailET is already shown; the check
        // that matters is its error state.
        enterEmail("not-an-email", R.id.emailET)
        assertTrue(v<EMAEditText>(R.id.emailET).errorState)
        enterEmail("new@example.com", R.id.termsSignUpTV)
        val terms = v<TextView>(R.id.termsTermsTV)
        (terms.text as Spanned).getSpans(0, terms.length(), ClickableSpan::class.java)[0].onClick(terms)
        idle(100)
        val page = ema.currentFragment!!.parentFragmentManager.fragments.last() as EmaSimpleWebViewFragment
        assertEquals("https://example.com/end-user-agreement", shadowOf(page.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The page is dismissed so the sign-up screen is current again before its button is
        // clicked.
        page.dismiss()
        click(R.id.termsSignUpTV)
        waitFor(EmaOneTimePasswordFragment::class.java)
        // Reaching the one-time-password screen has already made the server mail a code to the new
        // address.
        assertTrue(server.lastCode("new@example.com", "one_time_password") != null)
        click(R.id.usePasswordTV)
        // usePasswordTV goes back to the auth screen in password mode.
        waitUntil("sign-in state") { ema.currentFragment is EmaAuthFragment && v<View>(R.id.passwordET).isShown }
    }

    @Test
    fun backOnTheAuthScreenCancels() {
        openEma()
        ema.onBackPressed()
        handBack()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ema).resultCode)
        // getResult is read with request code 7852 and result code 0, the value of
        // RESULT_CANCELED, and must report a user cancel.
        assertTrue(EMAHelper.getResult(7852, 0, shadowOf(ema).resultIntent)!!.isUserCanceled)
        assertEquals(null, main.prefs.loadUserInfo())
    }

    @Test
    fun contactSupportOpensTheHelpCenter() {
        openEma()
        // Clears the starts queued so far, so the next started activity is the one the tap causes.
        shadowOf(main).clearNextStartedActivities()
        click(R.id.dismissTV)
        idle(100)
        assertEquals(HelpCenterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun guestHelperSignsInAGuestAndLogoutEndsTheSession() {
        main = startApp()
        // The helper logs in a guest directly, without any flow activity, and returns its result
        // synchronously.
        val result = EMAHelper.getGuestLoginHelper("guest.example").doGuestLogin()
        assertTrue(result.isAuthSuccess && result.isGuestLogin)
        assertTrue(KSFacade.getInstance().accessToken != null)
        EMAHelper.logout(main)
        assertEquals(null, KSFacade.getInstance().accessToken)
    }

    @Test
    fun onboardingPagesShowNextOpensTheAuthScreenAndSkipSignsInAGuest() {
        main = startApp()
        // A single onboarding page with one image and one text.
        val pages = EMAOnboardingInfo(R.drawable.ema_top_image_email_confirmation, listOf(EMAOnboardingInfo.Page("First page")))
        // Guest login is turned on so that the onboarding skip signs in a guest instead of closing
        // the flow.
        EMAHelper.getIntentBuilder().setGuestLoginAvailable(true).setOnboardingPages(pages).startEma(main)
        startFlow()
        assertEquals("First page", v<TextView>(R.id.textTV).text.toString())
        click(R.id.nextTV)
        waitFor(EmaAuthFragment::class.java)
        // Back from the auth screen returns to onboarding instead of ending the flow.
        ema.onBackPressed()
        waitFor(EmaOnboardingFragment::class.java)
        click(R.id.skipTV)
        waitUntil("flow ends") { ema.isFinishing }
        assertTrue(EMAHelper.getResult(7852, Activity.RESULT_OK, shadowOf(ema).resultIntent)!!.isGuestLogin)
    }

    @Test
    fun accountPickerSignsInWithTheChosenAccountAndAlertsAnExpiredOne() {
        server.addAccount("xena@example.com", "Secret-123", true)
        val accounts = AccountManager.get(RuntimeEnvironment.getApplication())
        val account = Account("xena@example.com", AccountManagerHelper.ACCOUNT_TYPE)
        // The account is added under the SDK's account type, so the flow opens with an account
        // picker dialog.
        accounts.addAccountExplicitly(account, null, null)
        main = startApp()
        // The first pass stores a token the server rejects, which raises the expired alert; the
        // second stores a token the server issued, and that attempt signs in.
        for (token in listOf("stale", server.issueXauthToken("xena@example.com"))) {
            accounts.setAuthToken(account, AccountManagerHelper.XAUTH_TOKEN_TYPE, token)
            EMAHelper.getIntentBuilder().startEma(main)
            startFlow()
            // continueTV in the picker dialog chooses the stored account and submits its token.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.continueTV).performClick()
            if (token == "stale") waitUntil("expired") { alert() == main.getString(R.string.S_EMA_XAUTH_TOKENS_EXPIRED_ALERT) }
        }
        waitUntil("flow ends") { ema.isFinishing }
        assertEquals("xena@example.com", EMAHelper.getResult(7852, Activity.RESULT_OK, shadowOf(ema).resultIntent)!!.ksAccountUserInfo.userName)
    }

    @Test
    fun authenticatorServiceAnswersWithTheAccountAuthenticator() {
        val binder = Robolectric.buildService(AuthenticatorService::class.java).create().get().onBind(Intent())
        // The descriptor names the platform's account authenticator interface, so the service's
        // binder is an account authenticator.
        assertEquals("android.accounts.IAccountAuthenticator", binder.interfaceDescriptor)
    }
}

/*
 * Covers the auth screen's Google and Facebook buttons as they run through the app's social
 * delegates. tap clicks a button, builds the helper activity that the delegate started and waits
 * for the progress layout to hide. An After method logs both delegates out, so an account one test
 * sets does not carry into the next. Google with no account set ends in a silent cancel, and after
 * AuthProvider.signInAs it signs in. An unknown Facebook account is routed to social sign-up.
 */
package com.dordezo.keepsolidsmartdns

import android.app.Activity
import android.view.View
import app.facebook.FacebookAuthDelegate
import app.google.GoogleAuthDelegate
import com.dordezo.sdk.emaui.api.EMAHelper
import com.dordezo.sdk.emaui.fragment.auth.EmaAuthFragment
import com.facebook.login.LoginManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import provider.AuthProvider

/** The auth screen's social buttons, through the social delegates, against the provider stand-in. */
class SocialSignInTest : EmaTest() {

    @After
    fun forgetSocialAccounts() {
        GoogleAuthDelegate.getInstance(null).logout()
        FacebookAuthDelegate.getInstance().logout()
    }

    /** Taps a social button and builds the helper activity its delegate started, as Android would. */
    private fun tap(id: Int) {
        click(id)
        val helper = shadowOf(ema).nextStartedActivity
        // The helper's class is loaded from the started intent's component name, so tap works for
        // both delegates' helper activities.
        Robolectric.buildActivity(Class.forName(helper.component!!.className).asSubclass(Activity::class.java), helper).setup()
        waitUntil("attempt ends") { !v<View>(R.id.progressLayout).isShown }
    }

    @Test
    fun googleIsCancelledByDefaultAndSignsInAsTheAccountSet() {
        server.addAccount("gil@example.com", null, true)
        openEma()
        tap(R.id.googleIV)
        // A cancelled attempt leaves the auth screen open with no alert and does not finish the
        // flow.
        assertTrue(ema.currentFragment is EmaAuthFragment && !ema.isFinishing && alert() == null)
        AuthProvider.signInAs("gil@example.com", "google-token")
        tap(R.id.googleIV)
        assertSignedIn("gil@example.com")
        // After the Google sign-in the result's authType is expected to be 2.
        assertEquals(2, EMAHelper.getResult(7852, Activity.RESULT_OK, shadowOf(ema).resultIntent)!!.authType)
    }

    @Test
    fun unknownFacebookAccountSignsUpThroughTheSocialRegisterDialog() {
        openEma()
        // Sets the account the Facebook login will answer with before the button is tapped.
        LoginManager.getInstance().signInAs("fay@example.com", "facebook-token")
        tap(R.id.facebookIV)
        // The account has no server record, so the flow offers social sign-up instead of signing
        // in.
        assertTrue(v<View>(R.id.termsSignUpSocial).isShown)
        click(R.id.termsSignUpSocial)
        assertSignedIn("fay@example.com")
    }
}

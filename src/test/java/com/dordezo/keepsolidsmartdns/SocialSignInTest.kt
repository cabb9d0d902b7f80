package com.dordezo.keepsolidsmartdns

import android.app.Activity
import android.view.View
import app.facebook.FacebookAuthDelegate
import app.google.GoogleAuthDelegate
import com.dordezo.sdk.emaui.api.EMAHelper
import com.dordezo.sdk.emaui.fragment.auth.EmaAuthFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The auth screen's social buttons, through the social delegates, against the provider stand-in. */
class SocialSignInTest : EmaTest() {

    @After
    fun forgetSocialAccounts() {
        GoogleAuthDelegate.getInstance(null).logout()
        FacebookAuthDelegate.getInstance().logout()
    }

    private fun tap(id: Int) {
        click(id)
        waitUntil("attempt ends") { !v<View>(R.id.progressLayout).isShown }
    }

    @Test
    fun googleIsCancelledByDefaultAndSignsInAsTheAccountSet() {
        server.addAccount("gil@example.com", null, true)
        openEma()
        tap(R.id.googleIV)
        assertTrue(ema.currentFragment is EmaAuthFragment && !ema.isFinishing && alert() == null)
        GoogleAuthDelegate.getInstance(null).signInAs("gil@example.com", "google-token")
        click(R.id.googleIV)
        assertSignedIn("gil@example.com")
        assertEquals(2, EMAHelper.getResult(7852, Activity.RESULT_OK, shadowOf(ema).resultIntent)!!.authType)
    }

    @Test
    fun unknownFacebookAccountSignsUpThroughTheSocialRegisterDialog() {
        openEma()
        FacebookAuthDelegate.getInstance().signInAs("fay@example.com", "facebook-token")
        tap(R.id.facebookIV)
        assertTrue(v<View>(R.id.termsSignUpSocial).isShown)
        click(R.id.termsSignUpSocial)
        assertSignedIn("fay@example.com")
    }
}

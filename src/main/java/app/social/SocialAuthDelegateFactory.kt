/*
 * Picks the social sign-in delegate for an auth type code by matching it against the
 * EmaAuthFragment constants. It returns the Facebook or Google delegate from that class's
 * getInstance, or null for any other code. The two getters are public, so a caller that already
 * knows the provider can skip the lookup.
 */
package app.social

import android.content.Context
import app.facebook.FacebookAuthDelegate
import app.google.GoogleAuthDelegate
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate
import com.dordezo.sdk.emaui.fragment.auth.EmaAuthFragment

/**
 * Gives the social sign-in delegate of an auth type: 1 = Facebook, 2 = Google, any other none.
 */
object SocialAuthDelegateFactory {

    fun getFacebookAuthDelegate(): FacebookAuthDelegate = FacebookAuthDelegate.getInstance()

    fun getGoogleAuthDelegate(context: Context?): GoogleAuthDelegate = GoogleAuthDelegate.getInstance(context)

    fun getSocialAuthDelegate(authType: Int, context: Context?): KSSocialAuthDelegate? {
        return when (authType) {
            EmaAuthFragment.AUTH_TYPE_FACEBOOK -> getFacebookAuthDelegate()
            EmaAuthFragment.AUTH_TYPE_GOOGLE -> getGoogleAuthDelegate(context)
            else -> null
        }
    }
}

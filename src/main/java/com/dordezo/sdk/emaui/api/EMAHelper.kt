/*
 * Gives host apps static entry points into the authentication UI: an intent builder, extraction of
 * the result and of support data from intents, and broadcast action names built from the app's
 * package. It also returns login helpers and signs the user out. logout clears the transport's
 * auth delegate, signs out of Facebook, Google and the authorizer, then resets the stored login
 * flags.
 */
package com.dordezo.sdk.emaui.api

import android.content.Context
import android.content.Intent
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log
import com.dordezo.sdk.emaui.fragment.auth.EmaAuthFragment
import com.dordezo.sdk.emaui.model.EMAResult
import com.dordezo.sdk.emaui.model.EMASupportData
import app.social.SocialAuthDelegateFactory
import app.ui.EmaPreferences

object EMAHelper {

    private val LOG_TAG = EMAHelper::class.java.simpleName

    fun getIntentBuilder(): EmaIntentBuilder {
        return EmaIntentBuilder()
    }

    fun getResult(requestCode: Int, resultCode: Int, data: Intent?): EMAResult? {
        // Returns null for a null intent or for any request code other than the one the deprecated
        // startEma calls use.
        return if (data == null || requestCode != 7852) null
        else data.getParcelableExtra<EMAResult>("ema_auth_result")
    }

    fun getSupportBroadcastAction(context: Context): String {
        // Example: package "a.b" gives "a.b.OpenSupportScreen".
        return context.applicationContext.packageName + ".OpenSupportScreen"
    }

    fun getContactSupportDataFromIntent(intent: Intent): EMASupportData? {
        return if (intent.hasExtra("broadcast_support_data")) {
            intent.getParcelableExtra<EMASupportData>("broadcast_support_data")
        } else null
    }

    fun getGuestLoginHelper(domain: String): EMAGuestLoginHelper {
        // The domain is saved as a side effect before the helper is returned.
        EmaPreferences.saveCompanyDomain(domain)
        return EMAGuestLoginHelper()
    }

    fun getXAuthLoginHelper(): EMAXAuthLoginHelper {
        return EMAXAuthLoginHelper()
    }

    fun getAppsBroadcastAction(context: Context): String {
        return context.applicationContext.packageName + ".OpenAppsScreen"
    }

    fun logout(context: Context?) {
        KSFacade.getInstance().requestTransport.authDelegate = null
        // Each sign-out step has its own try, so a failure is logged and the remaining steps and
        // preference resets still run.
        try {
            SocialAuthDelegateFactory.getSocialAuthDelegate(EmaAuthFragment.AUTH_TYPE_FACEBOOK, context)?.logout()
        } catch (e: Exception) {
            Log.logException(LOG_TAG, e)
        }
        try {
            SocialAuthDelegateFactory.getSocialAuthDelegate(EmaAuthFragment.AUTH_TYPE_GOOGLE, context)?.logout()
        } catch (e: Exception) {
            Log.logException(LOG_TAG, e)
        }
        try {
            KSFacade.getInstance().authorizer.logOut()
        } catch (e: Exception) {
            Log.logException(LOG_TAG, e)
        }
        EmaPreferences.saveLastLoginUnconfirmed(false)
        EmaPreferences.saveLoggedInAsGuest(false)
        EmaPreferences.saveUserChanged(true)
    }
}

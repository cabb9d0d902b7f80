/*
 * Signs in through the authorizer's xauth call using the account name of a KSIDAccount and wraps
 * the returned user info in an EMAResult. It then stores the last login, its type, the guest flag
 * and whether the login is unconfirmed in EmaPreferences. The async variant wraps the same call in
 * an RxJava Single.
 */
package com.dordezo.sdk.emaui.api

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount
import com.dordezo.sdk.emaui.model.EMAResult
import io.reactivex.Single
import app.ui.EmaPreferences

class EMAXAuthLoginHelper internal constructor() {

    /**
     * Call login-xauth for ksids account
     */
    @Throws(KSException::class)
    fun loginXauth(ksidAccount: KSIDAccount): EMAResult {
        val accountName = ksidAccount.account.name
        // A KSException propagates from here, so preferences are written only after a successful
        // call.
        val ksAccountUserInfo = KSFacade.getInstance().authorizer.authorizeXauth(accountName)
        val result = EMAResult(
                true,
                ksidAccount.authType,
                false,
                false,
                ksAccountUserInfo,
                false
        )
        // A guest result stores "" as the last login instead of a user name.
        val accountLogin: String = if (!result.isGuestLogin)
            result.ksAccountUserInfo.userName
        else ""
        EmaPreferences.saveLastLogin(accountLogin)
        EmaPreferences.saveLastLoginType(result.authType)
        EmaPreferences.saveLoggedInAsGuest(result.isGuestLogin)
        EmaPreferences.saveLastLoginUnconfirmed(!result.ksAccountUserInfo.isConfirmed)
        return result
    }

    /**
     * loginXauth(KSIDAccount) async
     */
    fun loginXauthAsync(ksidAccount: KSIDAccount): Single<EMAResult> {
        // Nothing runs until subscription, and a thrown exception reaches the subscriber as
        // onError; no scheduler is set, so the call runs on the subscribing thread.
        return Single.fromCallable { loginXauth(ksidAccount) }
    }
}

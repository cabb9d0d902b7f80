package api.bradaza

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.AppPreferences
import app.core.Logger
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.keepsolidsmartdns.api.response.AccountStatus
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * The signed-in account as the app sees it: its status on the app's server (through
 * BradaZaRepository), its sign-in session and its push registration (through the SDK).
 */
class AccountService(
    private val context: Context,
    private val repository: BradaZaRepository,
    private val preferences: AppPreferences,
    private val ksFacade: KSFacade
) {

    private val logTag = AccountService::class.java.simpleName

    /**
     * Reloads the account in the background: user info and status from the SDK, then the
     * account status, DNS list and banner from the app's server. All are stored, and an
     * "ACCOUNT_STATUS_CHANGED" local broadcast tells open screens once everything is in.
     */
    @SuppressLint("CheckResult")
    fun refreshAll() {
        Single.fromCallable {
            preferences.saveUserInfo(ksFacade.accountManager.userInfo)
            preferences.saveKsAccountStatus(ksFacade.accountManager.status)
        }
            .subscribeOn(Schedulers.io())
            .flatMap { repository.getAccountStatus() }
            .subscribe(
                { LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACCOUNT_STATUS_CHANGED")) },
                { e -> Logger.warning(logTag, "refreshAll failed: $e") }
            )
    }

    /**
     * Ends the SDK session and wipes the stored account data (AppPreferences.clearAll keeps the
     * device-level values). Blocking: call it off the main thread.
     */
    fun logout() {
        ksFacade.authorizer.logOut()
        preferences.saveUserInfo(null)
        preferences.clearAll()
    }

    /**
     * Reports a push notification event (type 3 received, 4 opened). Blocking; a failure is only
     * logged, since the callers run it on a bare thread.
     */
    fun pushStatistic(type: Int, notificationId: Int) {
        val request = ksFacade.requestBuilder.buildDordeZoAPIRequest("push_statistic")
        request.setUseAccessToken(true)
        request.putParameterObject("type", type)
        request.putParameterObject("notification_id", notificationId)
        try {
            ksFacade.requestTransport.sendRequest(request)
        } catch (e: KSException) {
            Logger.warning(logTag, "pushStatistic failed: $e")
        }
    }

    /**
     * Registers the Firebase token with the signed-in account. Blocking; false when it was not
     * stored, so the caller tries again later.
     */
    fun addFirebaseToken(token: String): Boolean {
        val request = ksFacade.requestBuilder.buildDordeZoAPIRequest("push_token")
        request.setUseAccessToken(true)
        request.putParameterObject("push_token", token)
        return try {
            ksFacade.requestTransport.sendRequest(request).isResultSuccessful
        } catch (e: KSException) {
            Logger.warning(logTag, "addFirebaseToken failed: $e")
            false
        }
    }

    /**
     * The account status from the app's server, also stored in AppPreferences.
     */
    fun fetchAccountStatus(): Single<AccountStatus> {
        return repository.getAccountStatus(true)
    }

    fun updateUserIpRx(ip: String): Single<AccountStatus> {
        return repository.updateUserIpRx(ip)
    }
}

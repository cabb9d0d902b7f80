/*
 * Runs the sign-in step for LoginView. performLogin picks a first request (account status or DNS
 * list), then checks email confirmation and stores the SDK account status, each on the background
 * scheduler, and delivers the outcome on the main thread. Success marks the presenter logged in
 * and moves the view on. Failure either opens the EMA confirmation screen, logs out and retries,
 * or shows an error dialog. A stored PREF_REAUTH flag forces a logout before any login starts.
 */
package app.login

import android.annotation.SuppressLint
import android.content.DialogInterface
import app.base.BasePresenter
import app.core.DialogManager
import app.core.Logger
import app.core.SchedulerProvider
import app.core.isSessionErrorOrUnavailable
import app.core.ErrorMessages
import app.purchase.PurchaseManager
import api.bradaza.AccountService
import api.bradaza.BradaZaRepository
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.exceptions.EMANeedConfirmationException
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import com.dordezo.keepsolidsmartdns.utils.NetworkUtils
import io.reactivex.Single

@SuppressLint("CheckResult")
class LoginPresenterImpl(
    private val ksdnsFacade: AccountService,
    private val apiManager: BradaZaRepository,
    private val purchaseManager: PurchaseManager,
    private val dialogProvider: DialogManager,
    private val networkUtils: NetworkUtils
) : BasePresenter<LoginView>(), LoginPresenter {

    /**
     * Set only by onLoginSuccess and never reset here, so isLoggedIn stays true for this
     * presenter's lifetime once one login succeeds.
     */
    private var loginSuccess = false
    private fun disconnectForReauth() {
        ksdnsFacade.logout()
    }

    /**
     * PREF_REAUTH is cleared before retrying; otherwise performLogin would take the re-auth branch
     * again.
     */
    private fun onReauthSuccess(it: Unit) {
        model.putBoolean("PREF_REAUTH", false)
        performLogin()
    }

    private fun onLoginSuccess(it: Any) {
        Logger.warning(logTag, "login success")
        loginSuccess = true
        view?.goNext()
    }

    /**
     * A failed logout is treated like a successful one: clear the flag and log in anyway.
     */
    private fun onReauthError(it: Throwable) {
        model.putBoolean("PREF_REAUTH", false)
        performLogin()
    }

    private fun onLoginError(it: Throwable) {
        Logger.warning(logTag, "login error")
        Logger.logActivityException(view?.getBaseActivity(), it as Exception)
        // Thrown by verifyAccountConfirmation when the account still needs email confirmation; the
        // EMA screen handles it, so no retry follows.
        if (it is EMANeedConfirmationException) {
            view?.getBaseRouter()?.showEma(view?.getBaseFragment(), null)
            return
        }
        // Session errors log out on a background thread, then start the login again whether the
        // logout worked or not.
        if (it.isSessionErrorOrUnavailable()) {
            Single.fromCallable(::disconnectForErrorRetry)
                .subscribeOn(SchedulerProvider.backgroundScheduler())
                .subscribe(::onDisconnectRetrySuccess, ::onDisconnectRetryError)
            return
        }
        view?.showErrorDialog(ErrorMessages.toErrorMessages(it).firstOrNull() ?: KSDNSApplication.getInstance().getString(R.string.S_GENERAL_ERROR), false, ::onErrorDialogRetry, ::onErrorDialogCancel)
    }

    private fun disconnectForErrorRetry() {
        ksdnsFacade.logout()
    }

    private fun onDisconnectRetrySuccess(it: Unit) {
        performLogin()
    }

    private fun onDisconnectRetryError(it: Throwable) {
        performLogin()
    }

    private fun onErrorDialogRetry(di: DialogInterface, which: Int) {
        performLogin()
    }

    /**
     * Cancelling the error dialog also logs out and then calls performLogin again, as a session
     * error does.
     */
    private fun onErrorDialogCancel(di: DialogInterface, which: Int) {
        Single.fromCallable(::disconnectOnCancel)
            .subscribeOn(SchedulerProvider.backgroundScheduler())
            .subscribe(::onCancelDisconnectSuccess, ::onCancelDisconnectError)
    }

    private fun disconnectOnCancel() {
        ksdnsFacade.logout()
    }

    private fun onCancelDisconnectSuccess(it: Unit) {
        performLogin()
    }

    private fun onCancelDisconnectError(it: Throwable) {
        performLogin()
    }

    private fun resetApplication() {
        KSDNSApplication.getInstance().sendFirebaseTokenIfNeeded()
    }

    private fun loadAccountInfo(it: Unit) = apiManager.getAccountStatus()

    private fun alwaysTrue(it: Any) = true

    private fun checkAccountConfirmation(it: Any) =
        Single.fromCallable(::verifyAccountConfirmation).subscribeOn(SchedulerProvider.backgroundScheduler())

    /**
     * Only with an access token and stored user info that is missing or unconfirmed, the user info
     * is reloaded from the SDK. For example, with a token and a reloaded isConfirmed false but
     * isNeedConfirmation true, the exception reaches onLoginError and opens EMA. Every other case
     * returns true.
     */
    private fun verifyAccountConfirmation(): Boolean {
        val userInfo = model.loadUserInfo()
        if (!KSFacade.getInstance().getAccessToken().isNullOrEmpty() &&
            (userInfo == null || !userInfo.isConfirmed)
        ) {
            model.saveUserInfo(KSFacade.getInstance().getAccountManager().getUserInfo())
            if (model.loadUserInfo()?.isConfirmed == true) {
                return true
            } else if (model.loadUserInfo()?.isNeedConfirmation == true) {
                throw EMANeedConfirmationException()
            }
        }
        return true
    }

    private fun checkAccountStatus(it: Boolean) =
        Single.fromCallable(::refreshAccountStatus).subscribeOn(SchedulerProvider.backgroundScheduler())

    /**
     * Without an access token nothing is stored, but the chain still goes on with true.
     */
    private fun refreshAccountStatus(): Boolean {
        if (!KSFacade.getInstance().getAccessToken().isNullOrEmpty()) {
            model.saveKsAccountStatus(KSFacade.getInstance().getAccountManager().getStatus())
        }
        return true
    }

    override fun performLogin() {
        // A pending re-authentication logs out first and then starts the login again
        if (model.getBoolean("PREF_REAUTH")) {
            // This Single has no subscribeOn, so the logout runs on the thread that calls
            // performLogin.
            Single.fromCallable(::disconnectForReauth)
                .subscribe(::onReauthSuccess, ::onReauthError)
            return
        }

        // With a token and either no stored account status or no DNS servers, the Firebase token
        // step runs and the account status is loaded. Otherwise the else branch gives null and the
        // elvis falls back to fetching the DNS list.
        val f: Single<*> =
            if (!KSFacade.getInstance().getAccessToken().isNullOrEmpty() &&
                (model.getAccountStatus() == null || !apiManager.hasDnsServers())
            ) {
                Single.fromCallable { resetApplication() }
                        .flatMap(::loadAccountInfo)
            } else {
                null
            } ?: apiManager.fetchDnsListRx().map(::alwaysTrue)

        // Only this chain is added to disposables; the logout chains above are not.
        f
            .flatMap(::checkAccountConfirmation)
            .flatMap(::checkAccountStatus)
            .let { disposables?.add(
                it.compose(SchedulerProvider.defaultSingleSchedulers())
                    .subscribe(::onLoginSuccess, ::onLoginError)
            ) }
    }

    override fun isLoggedIn(): Boolean {
        return loginSuccess
    }

}

/*
 * Runs login and logout for a LoginView by calling the KSFacade authorizer inside Rx sources
 * composed with SchedulerTransformers. Each login entry shows progress and runs a blocking
 * authorizer call in Single.fromCallable. On success it wraps the info in an EMAResult for
 * handleLoginResult; on failure it hides progress and shows the raw message unless handleAuthError
 * reports the error handled. Shared state lives in EMAPreferenceManager: last login, type, guest
 * flag, last exception code and an unconfirmed flag that checkPendingConfirmation reads when the
 * view is created. Login subscriptions go into the inherited disposables; the logout one is not
 * kept.
 */
package auth.login

import android.annotation.SuppressLint
import io.reactivex.Completable as RxCompletable
import io.reactivex.Single as RxSingle
import app.rx.SchedulerTransformers
import app.social.SocialAuthDelegateFactory
import app.ui.EmaPreferences as EMAPreferenceManager
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSTFAException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFASocialRelatedData
import com.dordezo.sdk.emaui.api.EMAHelper
import com.dordezo.sdk.emaui.fragment.auth.EmaAuthFragment
import com.dordezo.sdk.emaui.model.EMAResult
import mvp.base.BasePresenter
import org.json.JSONObject

/**
 * Lint's CheckResult check is silenced because logout drops the Disposable returned by subscribe.
 */
@SuppressLint("CheckResult")
class LoginPresenterImpl : BasePresenter<LoginView>(), LoginPresenter {

    override fun logout() {
        view?.showProgress()
        // Clearing the unconfirmed flag first keeps checkPendingConfirmation from reopening the
        // confirm screen after this logout.
        EMAPreferenceManager.saveLastLoginUnconfirmed(false)
        RxCompletable.fromAction { performLogout() }
            .compose(SchedulerTransformers.completableTransformer())
            .subscribe(
                { onLogoutSuccess() },
                { e -> onLogoutError(e) }
            )
    }

    override fun loginWithPurchase(purchaseJson: String, afClickId: String?) {
        view?.showProgress()
        var purchaseReceipt: JSONObject? = null
        try {
            // Malformed purchaseJson leaves purchaseReceipt null, which authorizeWithPurchase
            // treats like a missing receipt and turns into a temporary login, so bad JSON never
            // fails this call.
            purchaseReceipt = JSONObject(purchaseJson)
        } catch (ignore: Exception) {
        }
        disposables.add(
            RxSingle.fromCallable { fetchAccountByPurchase(purchaseReceipt, afClickId) }
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(
                    { info -> onPurchaseLoginSuccess(info) },
                    { e -> onPurchaseLoginError(e) }
                )
        )
    }

    /**
     * True only when a login is flagged unconfirmed and the authorizer still reports a session,
     * after opening confirmation for the saved login (afterManualAttempt false, required true); a
     * flag left with no session is cleared and yields false.
     */
    fun checkPendingConfirmation(): Boolean {
        val preferences = EMAPreferenceManager
        if (preferences.isLastLoginUnconfirmed()) {
            val authorizer = KSFacade.getInstance().authorizer
            if (!authorizer.isAuthorized) {
                preferences.saveLastLoginUnconfirmed(false)
                return false
            }
            view?.openConfirmScreen(preferences.getLastLogin()!!, false, true, false)
            return true
        }
        return false
    }

    override fun loginTemporary(afClickId: String?) {
        view?.showProgress()
        // In RxJava 2 a null returned from fromCallable is signalled as an error, so a null
        // account info reaches onTemporaryLoginError rather than success.
        disposables.add(
            RxSingle.fromCallable { loginWithTemporaryAccount(afClickId) }
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(
                    { info -> onTemporaryLoginSuccess(info) },
                    { e -> onTemporaryLoginError(e) }
                )
        )
    }

    override fun onViewCreated() {
        super.onViewCreated()
        checkPendingConfirmation()
    }

    override fun loginWithAccount(ksidAccount: KSIDAccount?) {
        view?.showProgress()
        // A null ksidAccount throws here after progress is shown; only the account name goes to
        // authorizeXauth, and the whole account is kept for its authType on success.
        val login: String = ksidAccount!!.account.name
        disposables.add(
            RxSingle.fromCallable { authorizeWithXauth(login) }
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(
                    { info -> onAccountLoginSuccess(ksidAccount, info) },
                    { e -> onAccountLoginError(login, e) }
                )
        )
    }

    /**
     * Looks up the social delegate for authType and, only when it holds a last response, swaps
     * socialRelatedData into that response's OAuth credentials; otherwise it changes nothing.
     */
    fun applySocialRelatedData(
        socialRelatedData: TFASocialRelatedData,
        authType: Int
    ) {
        val ksObtainSocialNetworkCompanion = SocialAuthDelegateFactory.getSocialAuthDelegate(authType, view?.context)
        if (ksObtainSocialNetworkCompanion != null
            && ksObtainSocialNetworkCompanion.getLastResponse() != null
        ) {
            val lastResponse = ksObtainSocialNetworkCompanion.getLastResponse()!!
            lastResponse.oauthcredentials.swapSocialData(socialRelatedData)
        }
    }

    /**
     * Guests store an empty last login, while auth type and guest flag are stored for everyone. An
     * unconfirmed account sets the pending flag and opens the confirm screen with
     * afterManualAttempt true; a confirmed one clears the flag and reports success. Example: an
     * unconfirmed guest saves an empty last login yet opens confirmation with the info's userName.
     */
    fun handleLoginResult(emaResult: EMAResult) {
        val userName: String = if (!emaResult.isGuestLogin) {
            emaResult.ksAccountUserInfo.userName
        } else {
            ""
        }
        val preferences = EMAPreferenceManager
        preferences.saveLastLogin(userName)
        preferences.saveLastLoginType(emaResult.authType)
        preferences.saveLoggedInAsGuest(emaResult.isGuestLogin)
        if (!emaResult.ksAccountUserInfo.isConfirmed) {
            preferences.saveLastLoginUnconfirmed(true)
            view?.openConfirmScreen(
                emaResult.ksAccountUserInfo.userName,
                true,
                emaResult.ksAccountUserInfo.isNeedConfirmation,
                emaResult.isGuestMergeRegistration
            )
        } else {
            preferences.saveLastLoginUnconfirmed(false)
            view?.onLoginSuccess(emaResult)
        }
    }

    /**
     * Returns true when the error has been handled here: TFA screen opened, 303 shown, or -1998 or
     * 2500 absorbed. On false the caller shows the raw message, as it does for a throwable other
     * than KSException.
     */
    fun handleAuthError(
        e: Throwable,
        login: String?,
        password: String?,
        authType: Int,
        afterMerge: Boolean = false
    ) = when (e) {
        is KSTFAException -> {
            val preferences = EMAPreferenceManager
            preferences.saveLastException(e.getResponse().getResponseCode())
            // Only 603 opens the TFA screen; any other TFA code returns false so the caller shows
            // the message, though the code was already saved above.
            if (e.getResponse().getResponseCode() == 603) {
                var socialLogin: String? = null
                // The social login replaces login only for non-email auth types carrying social
                // data; otherwise login is used, e.g. onTemporaryLoginError passes null with email
                // type, so the TFA screen gets an empty login via orEmpty.
                if (authType != EmaAuthFragment.AUTH_TYPE_EMAIL && e.getSocialRelatedData() != null) {
                    applySocialRelatedData(e.getSocialRelatedData(), authType)
                    socialLogin = e.getSocialRelatedData().login
                }
                if (socialLogin.isNullOrEmpty()) {
                    socialLogin = login
                }
                view?.openTfaScreen(
                    socialLogin.orEmpty(), password.orEmpty(),
                    e.getTfaStatuses(),
                    e.getRecoveryKeysLeft(),
                    authType
                )
                true
            } else {
                false
            }
        }
        is KSException -> {
            // A KSTFAException never reaches this branch because the when tests it first.
            val responseCode = e.getResponse().getResponseCode()
            EMAPreferenceManager.saveLastException(responseCode)
            if (responseCode == 303) {
                // The server message serves as a format string with login as its argument.
                view?.showError(String.format(e.message!!, login))
                true
            } else if (responseCode == -1998) {
                true
            } else responseCode == 2500
        }
        else -> false
    }

    private fun performLogout() {
        EMAPreferenceManager.saveLastAuthState(0)
        // Runs inside Completable.fromAction, so an exception from EMAHelper.logout goes to
        // onLogoutError after the auth state was already reset to 0.
        EMAHelper.logout(view?.context)
    }

    private fun onLogoutSuccess() {
        view?.hideProgress()
    }

    private fun onLogoutError(ignore: Throwable) {
        view?.hideProgress()
    }

    private fun loginWithTemporaryAccount(afClickId: String?): KSAccountUserInfo? {
        val domain = EMAPreferenceManager.getCompanyDomain()
        return authorizeTemporary(domain, afClickId)
    }

    private fun onTemporaryLoginSuccess(info: KSAccountUserInfo?) {
        // Temporary and purchase logins report AUTH_TYPE_EMAIL with identical arguments; account
        // login differs in authType and the last argument.
        val result = EMAResult(true, EmaAuthFragment.AUTH_TYPE_EMAIL, false, false, info, true)
        view?.hideProgress()
        handleLoginResult(result)
    }

    private fun onTemporaryLoginError(error: Throwable) {
        view?.hideProgress()
        // Login and password are null here, so a TFA prompt would receive empty strings.
        if (!handleAuthError(error, null, null, EmaAuthFragment.AUTH_TYPE_EMAIL)) {
            view?.showError(error.message)
        }
    }

    private fun fetchAccountByPurchase(purchaseReceipt: JSONObject?, afClickId: String?): KSAccountUserInfo? {
        val domain = EMAPreferenceManager.getCompanyDomain()
        return authorizeWithPurchase(purchaseReceipt, domain, afClickId)
    }

    private fun onPurchaseLoginSuccess(info: KSAccountUserInfo?) {
        val result = EMAResult(true, EmaAuthFragment.AUTH_TYPE_EMAIL, false, false, info, true)
        view?.hideProgress()
        handleLoginResult(result)
    }

    private fun onPurchaseLoginError(error: Throwable) {
        view?.hideProgress()
        if (!handleAuthError(error, null, null, EmaAuthFragment.AUTH_TYPE_EMAIL)) {
            view?.showError(error.message)
        }
    }

    private fun onAccountLoginSuccess(ksidAccount: KSIDAccount, info: KSAccountUserInfo?) {
        val result = EMAResult(true,
            ksidAccount.authType,
            false,
            false,
            info,
            false)
        view?.hideProgress()
        handleLoginResult(result)
    }

    private fun onAccountLoginError(login: String?, error: Throwable) {
        view?.hideProgress()
        // Code 2500 gets its own expired-xauth message before handleAuthError, which would
        // otherwise absorb 2500 and show nothing.
        if ((error as? KSException)?.getResponse()?.getResponseCode() == 2500) {
            view?.showXauthExpiredError()
            return
        }
        if (!handleAuthError(error, login, null, EmaAuthFragment.AUTH_TYPE_EMAIL)) {
            view?.showError(error.message)
        }
    }

    /**
     * Tries an existing temporary login for domain first; a non-KSException from the authorizer
     * and any failure of the registration fallback propagate to the subscriber's error path.
     */
    fun authorizeTemporary(domain: String, afClickId: String?): KSAccountUserInfo? {
        var e: KSException? = null
        var info: KSAccountUserInfo? = null
        try {
            info = KSFacade.getInstance().authorizer
                .authorizeWithTemporaryLogin(domain)
        } catch (e1: KSException) {
            e = e1
        }
        if (e != null) {
            // Only response code 302 falls back to registering a temporary login
            if (e.getResponse().getResponseCode() != 302) {
                throw e
            }
            info = KSFacade.getInstance().authorizer
                .registerWithTemporaryLogin(domain, afClickId)
        }
        return info
    }

    /**
     * Tries the receipt first; a KSException or null result from it, like a null receipt, falls
     * back to authorizeTemporary, so this path fails only through temporary-login errors.
     */
    fun authorizeWithPurchase(purchaseReceipt: JSONObject?, domain: String, afClickId: String?): KSAccountUserInfo? {
        return if (purchaseReceipt != null) {
            var info: KSAccountUserInfo? = null
            try {
                info = KSFacade.getInstance().authorizer
                    .authorizeWithTemporaryLoginByPurchase(purchaseReceipt)
            } catch (ignore: KSException) {
            }
            if (info == null) {
                authorizeTemporary(domain, afClickId)
            } else info
        } else {
            authorizeTemporary(domain, afClickId)
        }
    }

    private fun authorizeWithXauth(login: String?): KSAccountUserInfo? {
        // A KSException with code 2500 from this call is routed to showXauthExpiredError by
        // onAccountLoginError.
        return KSFacade.getInstance().authorizer
            .authorizeXauth(login)
    }

}

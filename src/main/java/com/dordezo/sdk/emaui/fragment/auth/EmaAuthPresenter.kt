/*
 * Drives the authentication screen: it checks e-mail addresses, signs users in by password, social
 * account, account name, purchase receipt or temporary login, and registers or migrates accounts,
 * each call ending in a view update. Each flow follows the same path: validate input, show
 * progress, run a blocking authorizer call inside Single.fromCallable, then send the result to a
 * success handler or an error handler. Success handlers build an EMAResult and pass it to
 * handleLoginResult, which stores the last login in EmaPreferences and chooses between the confirm
 * screen and onLoginSuccess. Error handlers first give handleAuthError a chance to open a
 * dedicated screen or dialog, and show a generic error only when it returns false. The
 * registrationType field links handleAuthError to signUpOrRegister: a social error that asks for
 * registration records the auth type, and the next sign-up then goes through social registration.
 */
package com.dordezo.sdk.emaui.fragment.auth

import android.annotation.SuppressLint
import com.evernote.android.state.StateReflection
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSTFAException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSRegistrationStatus
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFASocialRelatedData
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate
import com.dordezo.sdk.emaui.api.EMAHelper
import com.dordezo.sdk.emaui.model.EMAResult
import app.auth.EmaAuthContract
import app.auth.EmaAuthView
import app.rx.SchedulerTransformers
import app.ui.Analytics
import app.ui.EmaPreferences
import app.ui.NetworkChecker
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import mvp.base.BasePresenter
import io.reactivex.Completable
import io.reactivex.Single
import org.json.JSONObject
import app.social.SocialAuthDelegateFactory
import java.util.regex.Pattern

class EmaAuthPresenter : BasePresenter<EmaAuthView>(), EmaAuthContract {

    @JvmField
    var confirmationPending = false
    /**
     * Holds 0 for fast registration, or the social auth type recorded by handleAuthError on
     * response code 403. onRegistrationStatusReceived resets it to 0 on status 1. The annotation
     * lets the state library save and restore it along with the presenter.
     */
    @StateReflection
    private var registrationType = 0//by default it's a fast registration

    /**
     * Returns early with no feedback when there is no view or the type is e-mail. A missing
     * context or network shows a general error before any request is made.
     */
    override fun loginWithSocial(authType: Int) {
        if (view == null) {
            return
        }
        if (authType == EmaAuthFragment.AUTH_TYPE_EMAIL) {
            return
        }
        val context = view?.context
        if (context == null || !NetworkChecker.isNetworkAvailable(context))
        {
            view?.showError(EmaStrings.S_GENERAL_ERROR)
            return
        }
        // No delegate for this auth type means the login silently does nothing.
        val delegate = SocialAuthDelegateFactory.getSocialAuthDelegate(authType, view?.context) ?: return

        // Clears the delegate's previous response so that applySocialTfaData and the 403 branch of
        // handleAuthError only ever read data from this attempt.
        delegate.cleanLastResponse()
        view?.showProgress()
        EmaPreferences.clearLastException()
        // cache() makes the single authorizer call be shared by every subscriber instead of
        // running again. The subscription is added to disposables so it can be disposed together
        // with the other requests.
        disposables.add(Single.fromCallable { loginSocialAccount(delegate) }.cache()
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe({ ksAccountUserInfo -> onSocialLoginSuccess(authType, ksAccountUserInfo) }) { throwable -> onSocialLoginError(delegate, authType, throwable) })

    }

    /**
     * Blocking call run inside fromCallable; a thrown KSException reaches the subscriber's error
     * callback.
     */
    @Throws(KSException::class)
    private fun loginSocialAccount(delegate: KSSocialAuthDelegate): KSAccountUserInfo {
        return KSFacade.getInstance().authorizer.loginSocial(delegate)
    }

    private fun onSocialLoginSuccess(authType: Int, ksAccountUserInfo: KSAccountUserInfo) {
        val emaResult = EMAResult(true, authType, false, false, ksAccountUserInfo, false)
        view?.hideProgress()
        handleLoginResult(emaResult)
    }

    /**
     * Logs an analytics event that depends on the response code (code 403 logs nothing), then lets
     * handleAuthError handle the error before falling back to the exception message.
     */
    private fun onSocialLoginError(delegate: KSSocialAuthDelegate, authType: Int, e: Throwable) {
        view?.hideProgress()
        val ksException = e as KSException
        // For example, code 500 logs "alert_sign_in_error_500", while 311 and 323 have their own
        // event names.
        when (ksException.response.responseCode) {
            311 -> {
                Analytics.getInstance().logEvent("alert_email_needs_confirmation")
            }
            323 -> {
                Analytics.getInstance().logEvent("alert_wrong_sign_in_method")
            }
            403 -> {
                // no analytics
            }
            else -> Analytics.getInstance().logEvent("alert_sign_in_error_" + ksException.response.responseCode)
        }
        // Passes the delegate's userLogin so that a two-factor screen opened from here can show
        // the social login.
        if (!handleAuthError(e, delegate.userLogin, "", authType))
            view?.showError(ksException.message)
    }

    /**
     * The non-null assertion means fast registration needs a login, while the social path accepts
     * null.
     */
    override fun signUpOrRegister(login: String?, isMarketingSubscribed: Boolean, afClickId: String?) {
        if (registrationType == 0) {
            startFastRegistration(login!!, isMarketingSubscribed)
        } else {
            startSocialRegistration(registrationType, login, isMarketingSubscribed, afClickId)
        }
    }

    override fun checkEmail(email: String) {
        if (view == null) {
            return
        }
        view?.hideKeyboard()
        val trimmedEmail = email.trim()
        if (trimmedEmail.isEmpty() || isValidEmail(trimmedEmail).not()) {
            view?.showWrongEmailDialog()
            return
        }

        val prefs = EmaPreferences
        prefs.clearLastException()
        view?.showProgress()
        // The status request uses the trimmed e-mail, and both callbacks receive it so later
        // screens show the same value.
        disposables.add(Single.fromCallable { fetchRegistrationStatus(trimmedEmail) }.cache()
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe({ ksReg ->
                    onRegistrationStatusReceived(trimmedEmail, ksReg)
                }) { throwable -> onRegistrationStatusFailed(trimmedEmail, throwable) })
    }

    private fun onRegistrationStatusReceived(email: String, ksReg: KSRegistrationStatus) {
        view?.hideProgress()
        // Status 2 switches the view to sign-in. Status 1 switches it to sign-up and forces fast
        // registration. Status 3 opens the one-time password screen. Any other status only hides
        // progress.
        when (ksReg.status) {
            2 -> view?.enterSignInState()
            1 -> {
                registrationType = 0
                view?.enterSignUpState()
            }
            3 -> {
                val prefs = EmaPreferences
                prefs.setAuthorizedAfterRegistration(false)
                view?.openOneTimePasswordScreen(email)
            }
            else -> {
            }
        }
    }

    private fun onRegistrationStatusFailed(email: String, throwable: Throwable) {
        view?.hideProgress()
        val ksException = throwable as KSException
        // On 361 the one-time password screen is opened with the same preference flag as status 3.
        // The error message is still shown afterwards, for every code.
        if (ksException.response.responseCode == 361) {
            val prefs = EmaPreferences
            prefs.setAuthorizedAfterRegistration(false)
            view?.openOneTimePasswordScreen(email)
        }
        view?.showError(ksException.message)
    }

    @Throws(KSException::class)
    private fun fetchRegistrationStatus(email: String): KSRegistrationStatus {
        return KSFacade.getInstance().authorizer.userRegistrationStatus(email)
    }

    /**
     * Called only from signUpOrRegister when registrationType is 0.
     */
    private fun startFastRegistration(email: String, isMarketingSubscribed: Boolean) {
        view?.hideKeyboard()
        view?.showProgress()
        disposables.add(Single.fromCallable { fastRegisterOrMigrate(email, isMarketingSubscribed) }.cache()
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe({ aBoolean ->
                    onFastRegistrationSuccess(email, aBoolean)
                }) { this.onFastRegistrationFail(it) })
    }

    /**
     * A guest session is migrated under the stored company domain; otherwise a new account is
     * registered. The Boolean result reaches onFastRegistrationSuccess as tfaPending.
     */
    @Throws(KSException::class)
    private fun fastRegisterOrMigrate(email: String, isMarketingSubscribed: Boolean): Boolean {
        val prefs = EmaPreferences
        return if (prefs.isLoggedInAsGuest()) {
            KSFacade.getInstance().authorizer.fastMigration(prefs.getCompanyDomain(), email, isMarketingSubscribed)
        } else {
            KSFacade.getInstance().authorizer.fastRegistration(email, isMarketingSubscribed)
        }
    }

    /**
     * handleState(0) resets the view state before the one-time password screen opens. The
     * authorized-after-registration flag is set to true here, whereas the status-check paths set
     * it to false.
     */
    private fun onFastRegistrationSuccess(email: String, tfaPending: Boolean?) {
        view?.handleState(0)
        val prefs = EmaPreferences
        prefs.setAuthorizedAfterRegistration(true)
        view?.openOneTimePasswordScreen(email)
    }

    /**
     * Code 310 logs an extra analytics event. Every failure then shows the exception message and
     * resets the view to state 0.
     */
    private fun onFastRegistrationFail(throwable: Throwable) {
        view?.hideProgress()
        val ksException = throwable as KSException
        if (ksException.response.responseCode == 310) {
            Analytics.getInstance().logEvent("alert_email_already_exists")
        }
        view?.showError(ksException.message)
        view?.handleState(0)
    }

    /**
     * Method for registration by social account.
     */
    private fun startSocialRegistration(authType: Int, login: String?,
                                        isMarketingSubscribed: Boolean,
                                        afClickId: String?) {
        // Same early returns as loginWithSocial, but with no network check.
        if (view == null) {
            return
        }
        if (authType == EmaAuthFragment.AUTH_TYPE_EMAIL) {
            return
        }
        val login2 = login?.trim()
        val prefs = EmaPreferences
        prefs.clearLastException()
        val delegate = SocialAuthDelegateFactory.getSocialAuthDelegate(authType,
                view?.context) ?: return
        view?.hideKeyboard()
        view?.showProgress()
        // The guest flag chooses the flow: guests migrate their temporary account, others register
        // a new social account. Only the registration call carries afClickId.
        if (prefs.isLoggedInAsGuest()) {
            disposables.add(Single.fromCallable { migrateSocialAccount(delegate, login2, isMarketingSubscribed) }
                    .cache()
                    .compose(SchedulerTransformers.observableTransformer())
                    .subscribe({ ksAccountUserInfo ->
                        onSocialMigrationSuccess(authType, isMarketingSubscribed, ksAccountUserInfo)
                    }) { throwable -> onSocialMigrationError(login2, authType, throwable) })
        } else {
            disposables.add(Single.fromCallable { registerSocialAccount(delegate, login2, isMarketingSubscribed, afClickId) }
                    .cache()
                    .compose(SchedulerTransformers.observableTransformer())
                    .subscribe({
                        onSocialRegistrationSuccess(authType, isMarketingSubscribed, it)
                    }) { this.onSocialRegistrationError(login2, authType, it) })
        }
    }

    @Throws(KSException::class)
    private fun migrateSocialAccount(delegate: KSSocialAuthDelegate, login: String?, isMarketingSubscribed: Boolean): KSAccountUserInfo {
        return KSFacade.getInstance().authorizer.migrateFromTemporaryLoginSocial(EmaPreferences.getCompanyDomain(),
                delegate,
                login,
                isMarketingSubscribed)
    }

    /**
     * The two true flags passed to EMAResult are the only difference from
     * onSocialRegistrationSuccess, which passes true and false. handleLoginResult later reads
     * isGuestMergeRegistration from the result.
     */
    private fun onSocialMigrationSuccess(authType: Int, isMarketingSubscribed: Boolean, ksAccountUserInfo: KSAccountUserInfo) {
        val emaResult = EMAResult(true, authType, true, true, ksAccountUserInfo, false)
        emaResult.isMarketingMailingAccepted = isMarketingSubscribed
        view?.hideProgress()
        handleLoginResult(emaResult)
    }

    /**
     * Same as onSocialRegistrationError, plus the analytics event for code 310.
     */
    private fun onSocialMigrationError(login: String?, authType: Int, e: Throwable) {
        val ksException = e as KSException
        if (ksException.response.responseCode == 310) {
            Analytics.getInstance().logEvent("alert_email_already_exists")
        }
        view?.hideProgress()
        if (!handleAuthError(e, login, "", authType)) {
            view?.showError(ksException.message)
        }
    }

    @Throws(KSException::class)
    private fun registerSocialAccount(delegate: KSSocialAuthDelegate, login: String?,
                                      isMarketingSubscribed: Boolean,
                                      afClickId: String?): KSAccountUserInfo {
        return KSFacade.getInstance().authorizer.registerSocial(delegate,
                login, isMarketingSubscribed, afClickId)
    }

    private fun onSocialRegistrationSuccess(authType: Int, isMarketingSubscribed: Boolean, ksAccountUserInfo: KSAccountUserInfo) {
        val emaResult = EMAResult(true, authType, true, false, ksAccountUserInfo, false)
        emaResult.isMarketingMailingAccepted = isMarketingSubscribed
        view?.hideProgress()
        handleLoginResult(emaResult)
    }

    private fun onSocialRegistrationError(login: String?, authType: Int, e: Throwable) {
        val ksException = e as KSException
        view?.hideProgress()
        if (!handleAuthError(e, login, "", authType)) {
            view?.showError(ksException.message)
        }
    }

    /**
     * Writes two-factor social data into the delegate's last response credentials. It does nothing
     * when there is no delegate for the type or when the delegate has no stored response.
     */
    fun applySocialTfaData(socialRelatedData: TFASocialRelatedData, authType: Int) {
        val delegate = SocialAuthDelegateFactory.getSocialAuthDelegate(authType,
                view?.context)
        if (delegate != null)
        {
            if (delegate.lastResponse != null) {
                delegate.lastResponse!!.oauthcredentials.swapSocialData(socialRelatedData)
            }
        }
    }

    /**
     * The completable is not added to disposables. Both callbacks only hide progress, so a logout
     * failure gives no feedback.
     */
    @SuppressLint("CheckResult")
    override fun logout() {
        view?.showProgress()
        // The unconfirmed flag is cleared before the logout runs, so tryResumeConfirmation will
        // not reopen the confirm screen for the old account.
        EmaPreferences.saveLastLoginUnconfirmed(false)
        Completable.fromAction { logoutEma() }
                .compose(SchedulerTransformers.completableTransformer())
                .subscribe({ onLogoutComplete() }, { e -> onLogoutError(e) })
    }

    private fun logoutEma() {
        EMAHelper.logout(view?.context)
    }

    private fun onLogoutComplete() {
        view?.hideProgress()
    }

    private fun onLogoutError(e: Throwable) {
        view?.hideProgress()
    }


    /**
     * Invalid JSON is swallowed and leaves the receipt null, which makes
     * authorizeByPurchaseReceipt go straight to temporary login.
     */
    override fun authorizeWithPurchase(purchaseJson: String, afClickId: String?) {
        view?.showProgress()
        var recieptObj: JSONObject? = null
        try {
            recieptObj = JSONObject(purchaseJson)
        } catch (exc: Exception) {
        }

        disposables.add(Single.fromCallable { authorizeByPurchase(recieptObj, afClickId) }
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe({ ksaccountUserInfo -> onPurchaseAuthSuccess(ksaccountUserInfo) })
                { throwable -> onPurchaseAuthError(throwable) })

    }

    /**
     * Purchase and temporary logins build the same EMAResult with the e-mail auth type.
     */
    private fun onPurchaseAuthSuccess(ksAccountUserInfo: KSAccountUserInfo?) {
        val emaResult = EMAResult(true, EmaAuthFragment.AUTH_TYPE_EMAIL, false, false, ksAccountUserInfo, true)
        view?.hideProgress()
        handleLoginResult(emaResult)
    }

    /**
     * A null login and password are passed on; handleAuthError turns them into empty strings if it
     * opens the two-factor screen.
     */
    private fun onPurchaseAuthError(throwable: Throwable) {
        view?.hideProgress()
        if (!handleAuthError(throwable, null, null, EmaAuthFragment.AUTH_TYPE_EMAIL))
            view?.showError(throwable.message)
    }

    /**
     * The login sent to the authorizer is the account's name; the account's own authType is kept
     * for the EMAResult.
     */
    override fun loginWithKsid(xauthAccount: KSIDAccount) {
        view?.showProgress()
        val xauthorizedUserLogin = xauthAccount.account.name
        disposables.add(Single.fromCallable { authorizeXauthLogin(xauthorizedUserLogin) }
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe({ ksAccountUserInfo -> onKsidLoginSuccess(xauthAccount, ksAccountUserInfo) })
                { throwable -> onXauthLoginError(xauthorizedUserLogin, throwable) })

    }

    private fun onKsidLoginSuccess(xauthAccount: KSIDAccount, ksAccountUserInfo: KSAccountUserInfo) {
        val emaResult = EMAResult(true, xauthAccount.authType, false, false, ksAccountUserInfo, false)
        view?.hideProgress()
        handleLoginResult(emaResult)
    }

    private fun onXauthLoginError(xauthorizedUserLogin: String?, throwable: Throwable) {
        view?.hideProgress()
        val ksException = throwable as? KSException
        // The safe cast means a non-KSException skips the 2500 check and goes to handleAuthError.
        // Code 2500 shows the dedicated expired error here, even though handleAuthError would have
        // handled that code silently.
        if (ksException?.response?.responseCode == 2500) {
            view?.showXauthExpiredError()
        } else if (!handleAuthError(throwable, xauthorizedUserLogin, null, EmaAuthFragment.AUTH_TYPE_EMAIL)) {
            view?.showError(throwable.message)
        }
    }

    @Throws(KSException::class)
    private fun authorizeXauthLogin(login: String): KSAccountUserInfo {
        return KSFacade.getInstance().authorizer.authorizeXauth(login)

    }

    override fun loginTemporary(afClickId: String?) {
        view?.showProgress()

        disposables.add(Single.fromCallable { authorizeTemporary(afClickId) }
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe({ ksAccountUserInfo -> onTemporaryLoginSuccess(ksAccountUserInfo) })
                { throwable -> onTemporaryLoginError(throwable) })
    }

    private fun onTemporaryLoginSuccess(ksAccountUserInfo: KSAccountUserInfo?) {
        val emaResult = EMAResult(true, EmaAuthFragment.AUTH_TYPE_EMAIL, false, false, ksAccountUserInfo, true)
        view?.hideProgress()
        handleLoginResult(emaResult)
    }

    private fun onTemporaryLoginError(throwable: Throwable) {
        view?.hideProgress()
        if (!handleAuthError(throwable, null, null, EmaAuthFragment.AUTH_TYPE_EMAIL))
            view?.showError(throwable.message)
    }

    /**
     * Reads the company domain on the worker call, then delegates to authorizeTemporaryAccount.
     */
    @Throws(KSException::class)
    private fun authorizeTemporary(afClickId: String?): KSAccountUserInfo? {
        val companyDomain: String = EmaPreferences.getCompanyDomain()
        return authorizeTemporaryAccount(companyDomain, afClickId)
    }

    @Throws(KSException::class)
    private fun authorizeByPurchase(purchaseReciept: JSONObject?, afClickId: String?): KSAccountUserInfo? {
        val companyDomain: String = EmaPreferences.getCompanyDomain()
        return authorizeByPurchaseReceipt(purchaseReciept, companyDomain, afClickId)
    }

    /**
     * Validation is done only with emailPattern; callers trim first.
     */
    override fun isValidEmail(emailStr: String): Boolean {
        return emailPattern.matcher(emailStr).matches()
    }

    /**
     * Tries to log in to the domain's temporary account. On 302 it registers one with afClickId
     * and returns that account. Any other KSException is rethrown unchanged, and a successful
     * login skips registration.
     */
    @Throws(KSException::class)
    private fun authorizeTemporaryAccount(companyDomain: String, afClickId: String?): KSAccountUserInfo? {
        var ksAccountUserInfo: KSAccountUserInfo? = null
        var exc: KSException? = null
        try {
            ksAccountUserInfo = KSFacade.getInstance().authorizer.authorizeWithTemporaryLogin(companyDomain)
        } catch (ke: KSException) {
            exc = ke
        }

        if (exc != null)
        {
            // no temporary account for this domain yet: register one
            if (exc.response.responseCode == 302) {
                ksAccountUserInfo = KSFacade.getInstance().authorizer.registerWithTemporaryLogin(companyDomain, afClickId)
            } else {
                throw exc
            }
        }
        return ksAccountUserInfo
    }


    /**
     * Receipt authorization failures are ignored. Either a null receipt or a failed call (for
     * example, receipt JSON the server rejects) falls back to temporary login, so only errors from
     * that fallback reach onPurchaseAuthError.
     */
    @Throws(KSException::class)
    private fun authorizeByPurchaseReceipt(purchaseReciept: JSONObject?, companyDomain: String, afClickId: String?): KSAccountUserInfo? {
        var ksAccountUserInfo: KSAccountUserInfo? = null
        if (purchaseReciept != null) {
            try {
                ksAccountUserInfo = KSFacade.getInstance().authorizer
                        .authorizeWithTemporaryLoginByPurchase(purchaseReciept)
            } catch (exc: KSException) {
            }

        }

        return ksAccountUserInfo ?: authorizeTemporaryAccount(companyDomain, afClickId)
    }

    /**
     * -1 is mapped to 0 before reaching the view; for example, handleAuthState(-1) calls
     * handleState(0). Other values pass through unchanged.
     */
    override fun handleAuthState(authState: Int) {
        var authStateToHandle = authState
        if (authStateToHandle == -1) {
            authStateToHandle = 0
        }
        view?.handleState(authStateToHandle)
        // The last login is prefilled only when the last login type is 0, but confirmation resumes
        // for any type once a login is stored.
        if (savedLogin != null)
        {
            if (savedAuthType == 0) {
                view?.setLastLogin(savedLogin!!)
            }
            tryResumeConfirmation()
        }

    }

    /**
     * Read from preferences on every access, so it reflects the most recent saveLastLogin call
     * made by handleLoginResult.
     */
    val savedLogin: String?
        get() = EmaPreferences.getLastLogin()

    val savedAuthType: Int
        get() = EmaPreferences.getLastLoginType()


    /**
     * Both checks run before returning, so an invalid e-mail with an empty password shows both the
     * wrong-e-mail dialog and the empty-password feedback.
     */
    override fun signIn(login: String, password: String) {
        if (view == null) {
            return
        }
        val trimmedEmail = login.trim()
        var loginInvalid = trimmedEmail.isEmpty() || isValidEmail(trimmedEmail).not()
        if (loginInvalid) {
            view?.showWrongEmailDialog()
        }
        if (password.isEmpty()) {
            view?.onEmptyPassSent()
            loginInvalid = true
        }
        if (loginInvalid) {
            return
        }

        view?.hideKeyboard()

        val prefs = EmaPreferences
        prefs.clearLastException()

        view?.showProgress()
        // The trimmed e-mail and the raw password are passed to handleError so that the two-factor
        // screen can repeat the same credentials.
        disposables.add(Single.fromCallable { authorizeLogin(trimmedEmail, password) }.cache()
                .compose(SchedulerTransformers.observableTransformer()).subscribe(
                        { ksaccountUserInfo -> onLoginAuthorized(ksaccountUserInfo) })
                {
                    throwable -> handleError(trimmedEmail, password, throwable)
                })
    }

    @Throws(KSException::class)
    private fun authorizeLogin(trimmedEmail: String, password: String): KSAccountUserInfo {
        return KSFacade.getInstance().authorizer.authorizeWithLogin(trimmedEmail, password)
    }

    /**
     * Opens the confirm screen only when the saved unconfirmed flag is set and the authorizer is
     * still authorized. A flag left over from a session that is no longer authorized is cleared,
     * and the method returns false.
     */
    private fun tryResumeConfirmation(): Boolean {
        val prefs = EmaPreferences
        val lastLoginUnconfirmed : Boolean = prefs.isLastLoginUnconfirmed()
        if (lastLoginUnconfirmed)
        {
            if (KSFacade.getInstance().authorizer.isAuthorized().not())
            {
                prefs.saveLastLoginUnconfirmed(false)
                return false
            }
            // Reached only through handleAuthState after savedLogin was checked as non-null, which
            // the non-null assertion relies on.
            view?.openConfirmScreen(savedLogin!!, false, true, false)
            confirmationPending = true
            return true
        }
        return false
    }

    private fun onLoginAuthorized(info: KSAccountUserInfo?) {
        val emaResult = EMAResult(true, EmaAuthFragment.AUTH_TYPE_EMAIL, false, false, info, false)
        view?.hideProgress()
        handleLoginResult(emaResult)
    }

    /**
     * Every success path ends here. The last login, login type and guest flag are saved first, so
     * handleAuthState and tryResumeConfirmation can rebuild this state later.
     */
    private fun handleLoginResult(emaResult: EMAResult) {
        val isGuestLogin = emaResult.isGuestLogin
        val prefs = EmaPreferences
        // Guests are stored with an empty login instead of their account user name.
        prefs.saveLastLogin(if (isGuestLogin) "" else emaResult.ksAccountUserInfo.userName)
        prefs.saveLastLoginType(emaResult.authType)
        prefs.saveLoggedInAsGuest(isGuestLogin)
        // An unconfirmed account sets the unconfirmed flag and opens the confirm screen in place
        // of onLoginSuccess. The flag is what lets tryResumeConfirmation reopen that screen on a
        // later handleAuthState.
        if (emaResult.ksAccountUserInfo.isConfirmed.not())
        {
            prefs.saveLastLoginUnconfirmed(true)
            confirmationPending = true
            view?.openConfirmScreen(
                    emaResult.ksAccountUserInfo.userName,
                    true,
                    emaResult.ksAccountUserInfo.isNeedConfirmation,
                    emaResult.isGuestMergeRegistration)
        } else {
            prefs.saveLastLoginUnconfirmed(false)
            view?.onLoginSuccess(emaResult)
        }

    }

    /**
     * Mirrors onSocialLoginError for password sign-in, except that code 403 also logs the generic
     * sign-in error event.
     */
    private fun handleError(login: String, password: String, ksException: Throwable) {
        view?.hideProgress()
        val e: KSException = ksException as KSException
        when (e.response.responseCode) {
            311 -> {
                Analytics.getInstance().logEvent("alert_email_needs_confirmation")
            }
            323 -> {
                Analytics.getInstance().logEvent("alert_wrong_sign_in_method")
            }
            else -> {
                Analytics.getInstance().logEvent("alert_sign_in_error_" + e.response.responseCode)
            }
        }

        if (!handleAuthError(ksException, login, password, EmaAuthFragment.AUTH_TYPE_EMAIL)) {
            view?.showError(e.message)
        }
    }

    /**
     * Handles the errors that need a dedicated screen or dialog.
     * Returns true when the error was handled and no generic error should be shown.
     */
    private fun handleAuthError(e: Throwable,
                                login: String?,
                                password: String?,
                                authType: Int,
                                afterMerge: Boolean = false) : Boolean {
        // Holds the login found in the two-factor social data, or the e-mail from the delegate's
        // last response on code 403.
        var socialLogin: String? = null
        if (e is KSTFAException) {
            val prefs = EmaPreferences
            prefs.saveLastException(e.response.responseCode)
            val exc = e
            // Only code 603 of a two-factor exception opens the two-factor screen; other codes are
            // recorded and fall through to return false.
            if (exc.response.responseCode == 603) {
                var loginToPass = login
                // For social types the social data is applied to the delegate first, and its login
                // takes priority. For example, social login "" or null falls back to the login
                // that was passed in.
                if (authType != EmaAuthFragment.AUTH_TYPE_EMAIL && exc.socialRelatedData != null) {
                    applySocialTfaData(exc.socialRelatedData, authType)
                    if (exc.socialRelatedData.login != null) {
                        socialLogin = exc.socialRelatedData.login
                    }
                }
                if (socialLogin == null || socialLogin.isEmpty()) {
                    socialLogin = loginToPass
                }
                loginToPass = socialLogin
                view?.openTfaScreen(loginToPass.orEmpty(), password.orEmpty(), exc.tfaStatuses, exc.recoveryKeysLeft, authType)
                return true
            }
        } else if (e is KSException) {
            val exc = e
            val prefs = EmaPreferences
            prefs.saveLastException(exc.response.responseCode)
            if (exc.response.responseCode == 303) {
                view?.showError(String.format(exc.message!!, login))
                return true
            } else {
                val delegate = SocialAuthDelegateFactory.getSocialAuthDelegate(authType,
                        view?.context)
                // Code 403 opens the social registration dialog only when a delegate exists for
                // authType. emailSet tells the dialog whether the last social response carried a
                // non-empty e-mail, and recording authType makes the next signUpOrRegister use
                // social registration.
                if (exc.response.responseCode == 403 && delegate != null) {
                    var emailSet = false
                    if (delegate.lastResponse != null) {
                        socialLogin = delegate.lastResponse!!.userEmail
                        emailSet = !socialLogin.isNullOrEmpty()
                    }
                    registrationType = authType
                    view?.showSocialRegisterDialog(emailSet, authType)
                    return true
                } else if (exc.response.responseCode == -1998) {
                    return true
                } else if (exc.response.responseCode == 2500) {
                    return true
                }
            }
        }
        // Reached for non-KSException errors and for unhandled codes; the last exception code has
        // still been saved for KS exceptions.
        return false
    }

    companion object {
        @JvmField
        val emailPattern: Pattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,255}$", Pattern.CASE_INSENSITIVE)
        /**
         * Matches one or more printable ASCII characters in the range from space to tilde.
         */
        @JvmField
        val asciiPattern = Pattern.compile("^[ -~]+$", Pattern.CASE_INSENSITIVE)
    }
}

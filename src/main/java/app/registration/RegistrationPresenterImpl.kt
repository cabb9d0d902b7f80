/*
 * Validates a new password locally, then creates an account through the KSFacade authorizer.
 * EmaPreferences.isLoggedInAsGuest decides whether the current guest account is migrated or a
 * fresh registration is made. Each path runs its SDK call in a Single held in disposables. On
 * success it builds an EMAResult for handleRegistrationResult, which stores login details and
 * routes the view to confirmation or completion. Failures pass through handleAuthError first, and
 * only codes it leaves unhandled reach showError.
 */
package app.registration

import app.rx.SchedulerTransformers
import app.ui.Analytics
import app.ui.EmaPreferences
import app.ui.PasswordValidator
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.sdk.emaui.fragment.auth.EmaAuthFragment
import com.dordezo.sdk.emaui.model.EMAResult
import mvp.base.BasePresenter
import io.reactivex.Single
import java.util.regex.Pattern

class RegistrationPresenterImpl : BasePresenter<RegistrationView>(), RegistrationPresenter {

    /**
     * Set to true only when a registration result comes back unconfirmed; nothing in this class
     * resets it.
     */
    var awaitingConfirmation: Boolean = false

    private val passwordChecker: PasswordValidator = PasswordValidator()

    override fun register(
            login: String,
            password: String,
            marketingAccepted: Boolean,
            affiliateClickId: String?
    ) {
        // With no view attached the call does nothing, not even logging the analytics event.
        view ?: return
        Analytics.getInstance().logEvent("clicked_register_on_pass_reg")
        view?.hideKeyboard()

        // All checks run before returning, so one call can raise several errors. An empty password
        // gets showEmptySignupPass and then a second error: showSignUpPassNotPassError if the
        // validator rejects it, or otherwise showWrongSignupPassword, because the padding check
        // rejects an empty string.
        var inputError = false
        if (password.isEmpty()) {
            inputError = true
            view?.showEmptySignupPass()
        }

        // If the validator throws, a default-constructed PasswordStrength is used, so the result
        // then depends on what that default reports from isValid.
        val passwordStrength = try {
            passwordChecker.evaluate(password)
        } catch (ex: Exception) {
            PasswordValidator.PasswordStrength()
        }

        if (!passwordStrength.isValid()) {
            inputError = true
            view?.showSignUpPassNotPassError()
        } else if (!isNotPaddedWithSpaces(password)) {
            inputError = true
            view?.showWrongSignupPassword()
        }

        if (inputError) {
            return
        }

        val preferences = EmaPreferences
        // The stored exception code is cleared before each attempt, so any code that
        // handleAuthError saves belongs to this request.
        preferences.clearLastException()
        view?.showProgress()
        // A guest session is migrated using the company domain. Otherwise a new account is
        // registered with the affiliate click id, which the migration call does not take.
        if (preferences.isLoggedInAsGuest()) {
            disposables.add(
                    Single.fromCallable {
                        migrateTemporaryAccount(login, password, marketingAccepted)
                    }
                            .cache()
                            .compose(SchedulerTransformers.observableTransformer())
                            .subscribe(
                                    { accountInfo -> onMigrateSuccess(marketingAccepted, accountInfo) },
                                    { error -> onMigrateError(login, password, error) }
                            )
            )
        } else {
            disposables.add(
                    Single.fromCallable {
                        registerAccount(login, password, marketingAccepted, affiliateClickId)
                    }
                            .cache()
                            .compose(SchedulerTransformers.observableTransformer())
                            .subscribe(
                                    { accountInfo -> onRegisterSuccess(marketingAccepted, accountInfo) },
                                    { error -> onRegisterError(login, password, error) }
                            )
            )
        }

    }

    /**
     * Clears the held subscriptions of any request still running before returning to the auth
     * screen.
     */
    override fun cancel() {
        disposables.clear()
        view?.returnToAuthScreen()
    }

    /**
     * Rates the password for live feedback, with the same fallback to a default PasswordStrength
     * as register.
     */
    override fun checkPassword(pass: CharSequence, passwordFocusLost: Boolean) {
        view ?: return
        val strength = try {
            passwordChecker.evaluate(pass.toString())
        } catch (ex: Exception) {
            PasswordValidator.PasswordStrength()
        }

        view?.setPassCheckResults(strength, passwordFocusLost)
    }

    private fun migrateTemporaryAccount(
            login: String, password: String,
            marketingMailingAccepted: Boolean
    ): KSAccountUserInfo {
        return KSFacade.getInstance().authorizer.migrateFromTemporaryLogin(
                EmaPreferences.getCompanyDomain(), login, password, marketingMailingAccepted
        )
    }

    /**
     * The two success handlers differ only in the fourth EMAResult argument, which is true here
     * and false after a plain registration.
     */
    private fun onMigrateSuccess(marketingMailingAccepted: Boolean, info: KSAccountUserInfo?) {
        val emaResult = EMAResult(true, EmaAuthFragment.AUTH_TYPE_EMAIL, true,
                true, info, false)
        emaResult.isMarketingMailingAccepted = marketingMailingAccepted
        view?.hideProgress()
        handleRegistrationResult(emaResult)
    }

    /**
     * The raw server message and hideProgress happen only when handleAuthError reports the code as
     * unhandled.
     */
    private fun onMigrateError(login: String, password: String, throwable: Throwable) {
        val ksException = throwable as KSException
        if (!handleAuthError(ksException, login, password, EmaAuthFragment.AUTH_TYPE_EMAIL)) {
            view?.showError(ksException.message)
            view?.hideProgress()
        }
    }

    private fun registerAccount(
            login: String, password: String,
            marketingMailingAccepted: Boolean, afClickId: String?
    ): KSAccountUserInfo {
        return KSFacade.getInstance().authorizer.registerWithLogin(login, password, marketingMailingAccepted, afClickId)
    }

    private fun onRegisterSuccess(marketingMailingAccepted: Boolean, info: KSAccountUserInfo?) {
        val emaResult = EMAResult(true, EmaAuthFragment.AUTH_TYPE_EMAIL, true,
                false, info, false)
        emaResult.isMarketingMailingAccepted = marketingMailingAccepted
        view?.hideProgress()
        handleRegistrationResult(emaResult)
    }

    private fun onRegisterError(login: String, password: String, throwable: Throwable) {
        val ksException = throwable as KSException
        if (!handleAuthError(ksException, login, password, EmaAuthFragment.AUTH_TYPE_EMAIL)) {
            view?.showError(ksException.message)
            view?.hideProgress()
        }
    }

    fun handleRegistrationResult(emaResult: EMAResult) {
        // Login, auth type and guest flag are saved before routing, so they are in preferences
        // whichever screen opens next.
        val login = if (!emaResult.isGuestLogin) emaResult.ksAccountUserInfo.userName else ""
        val preferences = EmaPreferences
        preferences.saveLastLogin(login)
        preferences.saveLastLoginType(emaResult.authType)
        preferences.saveLoggedInAsGuest(emaResult.isGuestLogin)

        // An unconfirmed account is flagged in preferences and sent to the confirmation screen
        // with afterManualAttempt true. A confirmed one clears the flag and finishes registration.
        if (!emaResult.ksAccountUserInfo.isConfirmed) {
            preferences.saveLastLoginUnconfirmed(true)
            awaitingConfirmation = true
            view?.openConfirmScreen(
                    emaResult.ksAccountUserInfo.userName,
                    true,
                    emaResult.ksAccountUserInfo.isNeedConfirmation,
                    emaResult.isGuestMergeRegistration
            )
        } else {
            preferences.saveLastLoginUnconfirmed(false)
            view?.onRegistered(emaResult)
        }
    }

    /**
     * Returns true when the error is fully handled here, so callers skip their own showError. The
     * response code is saved to EmaPreferences before either outcome.
     */
    fun handleAuthError(
            e: Throwable, login: String, password: String,
            authType: Int,
            afterMerge: Boolean = false
    ): kotlin.Boolean {
        val ksException = e as KSException
        val exceptionCode = ksException.response.responseCode
        EmaPreferences.saveLastException(exceptionCode)

        // For 303 the server message is a format string that takes the login
        if (exceptionCode == 303) {
            view?.showError(String.format(ksException.message!!, login))
            return true
        }

        // 2500 counts as handled, so the caller shows no error
        return exceptionCode == 2500
    }

    /**
     * Returns true only for a non-empty password of characters from space to tilde with no space
     * at either end. The loop moves start past leading characters up to ' ', then moves end back
     * past trailing ones, and the trimmed slice must equal the input. For " ab" start stops at 1,
     * the slice is "ab", and the result is false. For "a b" nothing is trimmed and the result is
     * true.
     */
    fun isNotPaddedWithSpaces(passStr: String): kotlin.Boolean {
        if (!PASSWORD_PATTERN.matcher(passStr).matches()) {
            return false
        }
        val len = passStr.length

        var start = 0
        var end = len - 1
        var facingForward = true
        // An all-space input pushes start past end, which gives an empty slice and so false.
        while (start <= end) {
            val c = passStr[if (facingForward) start else end]
            val spaceReached = c <= ' '
            if (facingForward) {
                if (spaceReached) {
                    start++
                } else {
                    facingForward = false
                }
            } else {
                if (!spaceReached) {
                    break
                }
                end--
            }
        }
        return passStr.subSequence(start, end + 1).toString() == passStr
    }

    companion object {
        private val PASSWORD_PATTERN = Pattern
                .compile("^[ -~]+$", Pattern.CASE_INSENSITIVE)
    }
}

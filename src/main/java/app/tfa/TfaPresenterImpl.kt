/*
 * Runs two-factor sign-in through the KSFacade authorizer. Construction calls updateTfaStatuses,
 * which keeps the methods that are both active and supported. onViewCreated then selects the first
 * of these, or the earliest enabled method when none remain. submitTfa checks the code length,
 * then runs either a password login or, for auth types other than e-mail, a social login through
 * the Facebook or Google delegate, each on an Rx Single. Success handlers save login details to
 * EmaPreferences, and failures go through handleAuthError, which can replace the statuses on a
 * blocked response.
 */
package app.tfa

import android.text.TextUtils
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSTFAException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate
import com.dordezo.sdk.emaui.fragment.auth.EmaAuthFragment
import com.dordezo.sdk.emaui.model.EMAResult
import app.facebook.FacebookAuthDelegate
import app.google.GoogleAuthDelegate
import mvp.base.BasePresenter
import io.reactivex.Completable as RxCompletable
import io.reactivex.Single as RxSingle
import app.rx.SchedulerTransformers
import app.ui.EmaPreferences

class TfaPresenterImpl(
    private var recoveryKeysLeft: Int, tfaStatuses: TFAStatuses,
    var userLogin: String, private val facebookAuthDelegate: FacebookAuthDelegate?,
    private val googleAuthDelegate: GoogleAuthDelegate?
) : BasePresenter<TfaView>(), TfaPresenter {

    /**
     * Active method ids that the authorizer also supports, kept in methodsActive order;
     * updateTfaStatuses rebuilds the list, and its first entry is the default choice in
     * onViewCreated.
     */
    private val availableTfaMethods = ArrayList<Int>()
    /**
     * Assigned in init before updateTfaStatuses reads it, and replaced when a 607 response carries
     * new statuses.
     */
    override var tfaStatuses: TFAStatuses

    /**
     * Stays 0 until selectTfaType sets it; the length checks and both authorizer calls read this
     * value.
     */
    override var tfaType: Int = 0// default

    override fun selectTfaType(tfaType: Int, ignoreWarning: Boolean) {
        // 10 is the backup code method
        if (tfaType == 10 && !ignoreWarning && availableTfaMethods.size > 1) {
            // Shown only when another method also exists, and tfaType is left unchanged. Example:
            // with methods [2, 10] and the user picking 10, the dialog appears. Passing
            // ignoreWarning true, as onViewCreated does, selects the method directly.
            view?.showBackupCodeWarningDialog()
            return
        }

        this.tfaType = tfaType
        view?.setTfaType(tfaType)
        val statuses: TFAStatuses? = this.tfaStatuses
        val stateMapping: Map<Int, TFAStatuses.MethodState>? = statuses?.stateMapping
        val state = stateMapping?.get(tfaType)
        // A method that is in stateMapping but not active shows the blocked countdown, yet it
        // still stays selected.
        if (state != null) {
            if (!state.isActive) {
                view?.showBlockedError(state.activatedInSeconds)
            }
        }
        // 3 is the e-mail method, its code is sent on selection
        if (tfaType == 3) {
            // Selecting e-mail requests a code for userLogin straight away, unless the login is
            // empty.
            if (!TextUtils.isEmpty(userLogin)) {
                requestEmailCode(userLogin)
            }
        }
    }

    override fun submitTfa(login: String, pass: String, tfaToken: String, authType: Int) {
        val v = view ?: return

        // Every auth type other than e-mail takes the social path, and verifySocialTfa repeats the
        // length check there.
        val shouldUseEma = authType != EmaAuthFragment.AUTH_TYPE_EMAIL
        if (shouldUseEma) {
            verifySocialTfa(authType, tfaToken)
            return
        }

        // backup codes are longer than other codes
        val minLength = if (tfaType == 10) 8 else 6

        // Example: a 7-character backup code fails the 8-character minimum, while a 6-digit code
        // passes for any other type.
        if (tfaToken.length < minLength) {
            v.showNotEnoughSymbolsError()
            return
        }


        // Cleared first so that the stored response code reflects only this attempt, which
        // handleAuthError writes on failure.
        EmaPreferences.clearLastException()
        v.showProgress()

        // The blocking authorizer call runs inside fromCallable, the scheduler transformer decides
        // the threads, and the outcome arrives in onAuthorizeSuccess or onAuthorizeError.
        disposables.add(

            RxSingle.fromCallable { authorizeWithTfa(login, pass, this, tfaToken) }
                .cache()
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(
                    { info -> onAuthorizeSuccess(this, authType, login, info) },
                    { error -> onAuthorizeError(this, error) })
        )
    }

    private fun authorizeWithTfa(
        login: String, password: String, presenter: TfaPresenterImpl,
        tfaToken: String
    ): KSAccountUserInfo? {
        val authorizer = KSFacade.getInstance().authorizer


        return authorizer.authorizeWithTFA(login, password, presenter.tfaType, tfaToken)
    }

    private fun onAuthorizeSuccess(
        presenter: TfaPresenterImpl,
        emaAuthType: Int,
        login: String,
        ksAccountUserInfo: KSAccountUserInfo?
    ) {
        val view = presenter.view
        view?.hideProgress()
        // Built with success set to true, the given auth type and the returned user info, with the
        // remaining flags set to false.
        val emaResult = EMAResult(
            true, emaAuthType, false, false,
            ksAccountUserInfo, false
        )
        val emaPreferences = EmaPreferences
        emaPreferences.saveLoggedInAsGuest(false)
        // Password logins save the login that was used; the social path saves an empty string
        // instead.
        emaPreferences.saveLastLogin(login)
        emaPreferences.saveLastLoginType(emaAuthType)
        presenter.view?.hideKeyboard()
        presenter.view?.showAuthSuccess(emaResult)
    }

    private fun onAuthorizeError(presenter: TfaPresenterImpl, e: Throwable) {
        presenter.view?.hideProgress()
        presenter.handleAuthError(e)
    }


    private fun loginSocialWithTfa(
        delegate: KSSocialAuthDelegate,
        presenter: TfaPresenterImpl,
        tfaToken: String
    ): KSAccountUserInfo? {
        val authorizer = KSFacade.getInstance().authorizer

        return authorizer.loginSocial(delegate, presenter.tfaType, tfaToken)
    }

    private fun onSocialAuthSuccess(
        presenter: TfaPresenterImpl,
        emaAuthType: Int,
        ksAccountUserInfo: KSAccountUserInfo?
    ) {
        presenter.view?.hideProgress()

        val emaResult = EMAResult(
            true, emaAuthType, false, false,
            ksAccountUserInfo, false
        )
        val instance = EmaPreferences
        instance.saveLoggedInAsGuest(false)
        instance.saveLastLogin("")
        instance.saveLastLoginType(emaAuthType)
        presenter.view?.hideKeyboard()
        presenter.view?.showAuthSuccess(emaResult)
    }

    private fun onSocialAuthError(presenter: TfaPresenterImpl, error: Throwable) {
        presenter.view?.hideProgress()
        presenter.handleAuthError(error)
    }

    private fun requestTfaTokenEmail(username: String) {
        KSFacade.getInstance().authorizer.requestKSTFATokenEmail(username)
    }

    private fun onEmailRequestDone(presenter: TfaPresenterImpl) {
        presenter.view?.hideProgress()
    }

    private fun onEmailRequestError(
        presenter: TfaPresenterImpl,
        throwable: Throwable
    ) {
        presenter.view?.hideProgress()
        presenter.handleAuthError(throwable)
    }


    /**
     * Maps the auth type to its injected delegate; an unknown type or a missing delegate yields
     * null, and verifySocialTfa then hides progress and stops.
     */
    private fun getSocialDelegate(emaAuthType: Int): KSSocialAuthDelegate? {
        return when (emaAuthType) {
            EmaAuthFragment.AUTH_TYPE_FACEBOOK -> facebookAuthDelegate
            EmaAuthFragment.AUTH_TYPE_GOOGLE -> googleAuthDelegate
            else -> null
        }
    }

    /**
     * Reports availability for methods 2, 10, 3 and 1 exactly as TFAStatuses gives it, without the
     * supported-method filter.
     */
    private fun buildMethodsAvailableMapping(): HashMap<Int, Boolean> {
        return hashMapOf<Int, Boolean>().apply {
            put(2, tfaStatuses.isMethodAvailable(2))
            put(10, tfaStatuses.isMethodAvailable(10))
            put(3, tfaStatuses.isMethodAvailable(3))
            put(1, tfaStatuses.isMethodAvailable(1))
        }
    }

    /**
     * Used when no method is available. It picks the enabled state with the smallest
     * activatedInSeconds, and on a tie keeps the first one seen. Example: enabled {2: 300, 3: 120}
     * picks 3 and shows 120. With nothing enabled it shows type 10 with Int.MAX_VALUE.
     */
    private fun selectEarliestActiveMethod() {
        var earliest = Int.MAX_VALUE
        var earliestType = 10
        val statesCopy = tfaStatuses.stateMapping
        for ((key, state) in statesCopy) {
            if (state.isEnabled) {
                if (state.activatedInSeconds < earliest) {
                    earliest = state.activatedInSeconds
                    earliestType = key
                }
            }
        }

        view?.setTfaType(earliestType)
        view?.showBlockedError(earliest)
    }

    /**
     * Every response code is saved to EmaPreferences. On a KSTFAException with code 607, the
     * statuses are replaced with those in the exception, and the countdown is shown for the
     * current type, or 3600 when that type has no state. Any other exception is read as a
     * KSException: 604 or 606 marks the code wrong and returns true, and any other code shows its
     * message.
     */
    private fun handleAuthError(e: Throwable?): Boolean {

        if (e is KSTFAException) {
            val prefs = EmaPreferences
            prefs.saveLastException(e.response.responseCode)
            if (e.response.responseCode == 607) {
                updateTfaStatuses(recoveryKeysLeft, e.tfaStatuses)
                val state: TFAStatuses.MethodState? = e.tfaStatuses.stateMapping[tfaType]
                var activatedIn = 3600 // default
                if (state != null) {
                    activatedIn = state.activatedInSeconds
                }
                view?.showBlockedError(activatedIn)
            }
        } else {
            val ex = e as KSException

            val responseCode = ex.response.responseCode
            val prefs = EmaPreferences
            prefs.saveLastException(responseCode)

            if (responseCode == 604
                || responseCode == 606
            ) {
                view?.showWrongCodeError(true)
                return true
            }
            view?.showError(ex.message)
        }
        return false
    }


    private fun verifySocialTfa(emaAuthType: Int, code: String) {
        if (view == null) return
        // Uses the same limits as submitTfa: 8 characters for backup codes and 6 for everything
        // else.
        val minLength = if (tfaType == 10) 8 else 6

        if (code.length < minLength) {
            view?.showNotEnoughSymbolsError()
            return
        }

        EmaPreferences.clearLastException()
        view?.showProgress()
        // Progress was shown before this lookup, so a missing delegate has to hide it again before
        // returning.
        val delegate = getSocialDelegate(emaAuthType) ?: run { view?.hideProgress(); return }

        disposables.add(
            RxSingle.fromCallable { loginSocialWithTfa(delegate, this, code) }
                .cache()
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(
                    { info -> onSocialAuthSuccess(this, emaAuthType, info) },
                    { error -> onSocialAuthError(this, error) })
        )
    }


    /**
     * Keeps only the ids found both in methodsActive and in the authorizer's supported list, then
     * pushes the availability map to the view.
     */
    fun updateTfaStatuses(recoveryKeysLeft: Int, tfaStatuses: TFAStatuses) {
        this.recoveryKeysLeft = recoveryKeysLeft
        this.tfaStatuses = tfaStatuses
        val supportedTypes =
            KSFacade.getInstance().authorizer.supportedTfaMethods

        availableTfaMethods.clear()
        for (type in tfaStatuses.methodsActive) {
            if (supportedTypes.contains(type)) {
                availableTfaMethods.add(type)
            }
        }

        view?.setMethodsAvailableMapping(buildMethodsAvailableMapping())
    }

    override fun requestEmailCode(username: String) {
        // Nothing is requested without a view, so selecting e-mail before attachment sends no
        // code.
        val v = view ?: return

        v.showProgress()
        v.hideKeyboard()


        disposables.add(
            RxCompletable.fromAction { requestTfaTokenEmail(username) }
                .compose(SchedulerTransformers.completableTransformer())
                .subscribe(
                    { onEmailRequestDone(this) },
                    { error -> onEmailRequestError(this, error) })
        )
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // Example: active methods [3, 2], both supported, select 3 without the backup warning; an
        // empty list falls back to the earliest enabled method and its countdown.
        if (availableTfaMethods.size == 0) {
            selectEarliestActiveMethod()
        } else {
            view?.setMethodsAvailableMapping(buildMethodsAvailableMapping())
            val type = availableTfaMethods[0]

            selectTfaType(type, true)

        }
    }

    /**
     * The property initializers above run first, so availableTfaMethods already exists when
     * updateTfaStatuses fills it.
     */
    init {
        this.tfaStatuses = tfaStatuses
        updateTfaStatuses(recoveryKeysLeft, tfaStatuses)
    }
}

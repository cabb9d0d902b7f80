package app.ui

import app.auth.EmaAuthContract
import app.emailconfirm.ConfirmationPresenter
import app.emailconfirm.ConfirmationPresenterImpl
import app.facebook.FacebookAuthDelegate
import app.google.GoogleAuthDelegate
import app.onetimepass.OneTimePasswordPresenter
import app.onetimepass.OneTimePasswordPresenterImpl
import app.recovery.ForgotPasswordPresenter
import app.recovery.ForgotPasswordPresenterImpl
import app.registration.RegistrationPresenter
import app.registration.RegistrationPresenterImpl
import app.tfa.TfaPresenter
import app.tfa.TfaPresenterImpl
import auth.login.LoginPresenter
import auth.login.LoginPresenterImpl
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses
import com.dordezo.sdk.emaui.fragment.auth.EmaAuthPresenter

/**
 * Process-wide cache: each getter builds its presenter on first request and returns that same
 * instance until it is cleared.
 */
object PresenterProvider {
    private var startPresenter: LoginPresenter? = null
    private var resetPresenter: ConfirmationPresenter? = null
    private var signUpPresenter: OneTimePasswordPresenter? = null
    private var tfaPresenter: TfaPresenter? = null
    private var registerPresenter: ForgotPasswordPresenter? = null
    private var authPresenter: EmaAuthContract? = null
    private var cleanupPresenter: RegistrationPresenter? = null

    fun getStartPresenter(): LoginPresenter {
        if (startPresenter == null) {
            startPresenter = LoginPresenterImpl()
        }
        return startPresenter!!
    }

    fun getAuthPresenter(): EmaAuthContract {
        if (authPresenter == null) {
            authPresenter = EmaAuthPresenter()
        }
        return authPresenter!!
    }

    fun getResetPresenter(): ConfirmationPresenter {
        if (resetPresenter == null) {
            resetPresenter = ConfirmationPresenterImpl()
        }
        return resetPresenter!!
    }

    fun getSignUpPresenter(): OneTimePasswordPresenter {
        if (signUpPresenter == null) {
            signUpPresenter = OneTimePasswordPresenterImpl()
        }
        return signUpPresenter!!
    }

    fun getRegisterPresenter(): ForgotPasswordPresenter {
        if (registerPresenter == null) {
            registerPresenter = ForgotPasswordPresenterImpl()
        }
        return registerPresenter!!
    }

    fun getCleanupPresenter(): RegistrationPresenter {
        if (cleanupPresenter == null) {
            cleanupPresenter = RegistrationPresenterImpl()
        }
        return cleanupPresenter!!
    }

    fun getTfaPresenter(
        recoveryKeysLeft: Int,
        tfaStatuses: TFAStatuses,
        userLogin: String,
        facebookAuthDelegate: FacebookAuthDelegate?,
        googleAuthDelegate: GoogleAuthDelegate?
    ): TfaPresenter {
        // The delegates are used only when the presenter is first built. Later calls refresh the
        // recovery keys, statuses and login on the cached instance but keep the original
        // delegates.
        if (tfaPresenter == null) {
            tfaPresenter = TfaPresenterImpl(
                recoveryKeysLeft,
                tfaStatuses,
                userLogin,
                facebookAuthDelegate,
                googleAuthDelegate
            )
        } else {
            (tfaPresenter as TfaPresenterImpl).updateTfaStatuses(recoveryKeysLeft, tfaStatuses)
            (tfaPresenter as TfaPresenterImpl).userLogin = userLogin
        }
        return tfaPresenter!!
    }

    /**
     * Drops some of the cached presenters so that they are created anew on next request.
     */
    fun clearPresenters() {
        // startPresenter, signUpPresenter and cleanupPresenter are not reset here and stay cached.
        tfaPresenter = null
        resetPresenter = null
        registerPresenter = null
        authPresenter = null
    }
}

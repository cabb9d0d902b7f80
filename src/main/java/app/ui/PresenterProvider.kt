/*
 * Caches one presenter per auth-related screen in a process-wide object, so the same presenter
 * instance is returned every time a screen asks for one. Each getter creates its presenter on
 * first use and afterwards hands back the cached one. The TFA getter also pushes fresh arguments
 * into an existing instance. clearPresenters drops part of the cache, so only those getters build
 * new instances on their next call.
 */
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
 * Each field stays null until its getter first runs, and it is nulled again only by
 * clearPresenters.
 */
object PresenterProvider {
    private var startPresenter: LoginPresenter? = null
    private var confirmationPresenter: ConfirmationPresenter? = null
    private var oneTimePasswordPresenter: OneTimePasswordPresenter? = null
    private var tfaPresenter: TfaPresenter? = null
    private var forgotPasswordPresenter: ForgotPasswordPresenter? = null
    private var authPresenter: EmaAuthContract? = null
    private var registrationPresenter: RegistrationPresenter? = null

    fun getStartPresenter(): LoginPresenter {
        if (startPresenter == null) {
            startPresenter = LoginPresenterImpl()
        }
        // The assertion cannot fail here, because the branch above has just assigned the field.
        return startPresenter!!
    }

    fun getAuthPresenter(): EmaAuthContract {
        if (authPresenter == null) {
            authPresenter = EmaAuthPresenter()
        }
        return authPresenter!!
    }

    fun getConfirmationPresenter(): ConfirmationPresenter {
        if (confirmationPresenter == null) {
            confirmationPresenter = ConfirmationPresenterImpl()
        }
        return confirmationPresenter!!
    }

    fun getOneTimePasswordPresenter(): OneTimePasswordPresenter {
        if (oneTimePasswordPresenter == null) {
            oneTimePasswordPresenter = OneTimePasswordPresenterImpl()
        }
        return oneTimePasswordPresenter!!
    }

    fun getForgotPasswordPresenter(): ForgotPasswordPresenter {
        if (forgotPasswordPresenter == null) {
            forgotPasswordPresenter = ForgotPasswordPresenterImpl()
        }
        return forgotPasswordPresenter!!
    }

    fun getRegistrationPresenter(): RegistrationPresenter {
        if (registrationPresenter == null) {
            registrationPresenter = RegistrationPresenterImpl()
        }
        return registrationPresenter!!
    }

    /**
     * On the first call, or the first call after clearPresenters, the presenter is built from all
     * five arguments.
     */
    fun getTfaPresenter(
        recoveryKeysLeft: Int,
        tfaStatuses: TFAStatuses,
        userLogin: String,
        facebookAuthDelegate: FacebookAuthDelegate?,
        googleAuthDelegate: GoogleAuthDelegate?
    ): TfaPresenter {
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
        // startPresenter, oneTimePasswordPresenter and registrationPresenter are not reset here and stay cached.
        tfaPresenter = null
        // After this reset, the next getTfaPresenter call builds a new instance and so takes new
        // delegates.
        confirmationPresenter = null
        forgotPasswordPresenter = null
        authPresenter = null
    }
}

/*
 * Checks a login against an email pattern and, if it matches, asks the KSFacade authorizer to
 * start password recovery. A malformed address only triggers showWrongEmail. Otherwise progress is
 * shown and the SDK call runs inside a Completable held in disposables. Both outcomes hide
 * progress before reporting either success or the error message to the view.
 */
package app.recovery

import app.rx.SchedulerTransformers
import app.ui.Analytics
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import mvp.base.BasePresenter
import io.reactivex.Completable
import java.util.regex.Pattern

class ForgotPasswordPresenterImpl : BasePresenter<ForgotPasswordView>(), ForgotPasswordPresenter {

    override fun submitEmail(login: String) {
        Analytics.getInstance().logEvent("clicked_submit_on_forgot_password")
        if (!isValidEmail(login)) {
            view?.showWrongEmail()
            return
        }
        view?.showProgress()
        view?.hideKeyboard()
        disposables.add(
                Completable.fromAction { requestRecovery(login) }
                        .compose(SchedulerTransformers.completableTransformer())
                        .subscribe({ handleRecoverySuccess() }, { handleRecoveryError(it) })
        )
    }

    private fun handleRecoverySuccess() {
        view?.hideProgress()
        view?.onRecoverySuccess()
    }

    private fun handleRecoveryError(error: Throwable) {
        view?.hideProgress()
        view?.showError((error as KSException).message)
    }

    //<editor-fold desc="Data">

    fun isValidEmail(emailStr: String): Boolean {
        return EMAIL_PATTERN.matcher(emailStr).matches()
    }

    //</editor-fold>

    companion object {
        private val EMAIL_PATTERN = Pattern
                .compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,255}$", Pattern.CASE_INSENSITIVE)

        private fun requestRecovery(login: String) {
            KSFacade.getInstance().authorizer.recoverPassword(login)
        }
    }
}

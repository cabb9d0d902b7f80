/*
 * Drives the one-time password screen. The presenter asks the SDK to send a code to a login, then
 * signs in with that login and the entered pin. It stores the result in EmaPreferences and hands
 * it to the view. Both SDK calls run off the main thread through SchedulerTransformers and report
 * back on the main thread, with progress shown in between. Every request is held in disposables;
 * confirmPinCode and cancel clear them, so earlier requests stop reporting to the view.
 */
package app.onetimepass

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import app.rx.SchedulerTransformers
import app.ui.Analytics
import app.ui.EmaPreferences
import mvp.base.BasePresenter
import com.dordezo.sdk.emaui.model.EMAResult
import io.reactivex.Single

class OneTimePasswordPresenterImpl : BasePresenter<OneTimePasswordView>(), OneTimePasswordPresenter {

    override fun sendOneTimePassword(login: String) {
        view?.showProgress()
        disposables.add(
            Single.fromCallable {
                KSFacade.getInstance().authorizer.sendOneTimePassword(login)
            }
                .cache()
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(
                    {
                        view?.hideProgress()
                    },
                    { t: Throwable ->
                        view?.hideProgress()
                        view?.showError(t.message)
                    })
        )
    }

    override fun confirmPinCode(email: String, pinCode: String) {
        // Disposes a send request or an earlier confirm that is still running, so their callbacks
        // cannot hide progress or show errors during this attempt.
        disposables.clear()
        Analytics.getInstance().logEvent("clicked_continue_on_confirmation")
        view?.showProgress()
        disposables.add(
            Single.fromCallable {
                KSFacade.getInstance().authorizer.fastLogin(
                    email,
                    pinCode
                )
            }
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(
                    { userInfo ->
                        if (null == view) {
                            // With no view attached, the result is dropped and no preferences are
                            // written.
                            return@subscribe
                        }

                        view?.hideProgress()
                        val emaPreferences = EmaPreferences
                        // handleLoginResult overwrites this flag again from the account's
                        // isConfirmed value.
                        emaPreferences.saveLastLoginUnconfirmed(false)
                        // The login type and the registration flag come from stored preferences,
                        // not from the server reply.
                        val emaResult = EMAResult(
                            true,
                            emaPreferences.getLastLoginType(),
                            emaPreferences.isAuthorizedAfterRegistration(),
                            false,
                            userInfo,
                            false
                        )
                        emaResult.isFastLogin = true
                        handleLoginResult(emaResult)
                    },
                    { t: Throwable ->
                        if (null == view) {
                            return@subscribe
                        }

                        view?.hideProgress()
                        // A failure that is not a KSException becomes null here. The response-code
                        // checks below are then false, and the error falls through to showError.
                        val e = t as? KSException
                        // A 302 or 307 response means the pin was rejected. Any other failure
                        // shows the exception message.
                        if (e?.response?.responseCode == 307 ||
                            e?.response?.responseCode == 302) {
                            view?.onWrongCodeError()
                        } else {
                            view?.showError(t.message)
                        }
                    })
        )
    }

    override fun cancel() {
        // Clearing first stops a pending send or confirm from calling the view after it has gone
        // back to the auth screen.
        disposables.clear()
        view?.returnToAuthScreen()
    }
    /**
     * Writes the last login name, login type, guest flag and unconfirmed flag before calling
     * onConfirmed, so the view reads the updated values.
     */
    fun handleLoginResult(emaResult: EMAResult) {
        // Guest logins store an empty last-login name.
        val accountName = if (!emaResult.isGuestLogin) emaResult.ksAccountUserInfo.userName else ""
        val emaPreferences = EmaPreferences
        emaPreferences.saveLastLogin(accountName)
        emaPreferences.saveLastLoginType(emaResult.authType)
        emaPreferences.saveLoggedInAsGuest(emaResult.isGuestLogin)
        emaPreferences.saveLastLoginUnconfirmed(!emaResult.ksAccountUserInfo.isConfirmed)
        view?.onConfirmed(emaResult)
    }
}

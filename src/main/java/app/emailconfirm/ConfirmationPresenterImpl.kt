/*
 * Drives the email-confirmation screen: it polls account user info on a growing timer, verifies a
 * typed pin code, resends the confirmation email, and logs out on request or on response code
 * 2500. Each server call runs as an Rx Completable or Single composed with SchedulerTransformers,
 * and its success or error handler updates the view, which may be null by then. The countdown
 * timer and the interval saved in EmaPreferences are shared state: verifying a pin pauses polling,
 * a verify error restarts it from the saved value, and confirmation, logout and refreshUserInfo
 * reset the saved value to 5000 ms. The guest-merge flag is copied into each EMAResult handed to
 * the view.
 */
package app.emailconfirm

import android.annotation.SuppressLint
import android.os.CountDownTimer
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.sdk.emaui.api.EMAHelper
import com.dordezo.sdk.emaui.model.EMAResult
import mvp.base.BasePresenter
import app.ui.EmaPreferences
import io.reactivex.Completable as RxCompletable
import io.reactivex.Single as RxSingle
import app.rx.SchedulerTransformers

class ConfirmationPresenterImpl : BasePresenter<ConfirmationView>(), ConfirmationPresenter {
    /**
     * Holds the single running countdown; startTimer cancels the previous one before replacing it.
     */
    private var countDownTimer: CountDownTimer? = null
    private var guestMergeRegistration: Boolean = false

    /**
     * Returns at once when no view is attached; otherwise fetches user info and routes it to
     * onConfirmationResult or onConfirmationError. The timer passes false, so background checks
     * show no progress indicator.
     */
    private fun checkConfirmationStatus(showWaiter: Boolean) {
        if (view == null) return
        if (showWaiter) view?.showProgress()
        disposables.add(RxSingle.fromCallable { KSFacade.getInstance().accountManager.userInfo }
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(this::onConfirmationResult, this::onConfirmationError))
    }

    private fun onConfirmationResult(result: KSAccountUserInfo) {
        // Skip is enabled whenever confirmation is no longer required, even if the account is not
        // yet confirmed.
        view?.setSkipEnabled(!result.isNeedConfirmation)
        view?.hideProgress()
        if (result.isConfirmed) {
            val preferences = EmaPreferences
            preferences.saveLastLoginUnconfirmed(false)
            // Resets the saved interval so the next polling cycle starts again at 5000 ms.
            preferences.saveLastTimerValue(5000)
            cancelTimer()
            val emaResult = EMAResult(true, preferences.getLastLoginType(), true, false, result, false)
            emaResult.isGuestMergeRegistration = guestMergeRegistration
            view?.onConfirmed(emaResult)
        }
    }

    private fun onConfirmationError(error: Throwable) {
        view?.hideProgress()
        val exception = error as KSException
        // Response code 2500 starts a logout, and the error message is still shown afterward.
        if (exception.response.responseCode == 2500) {
            cancelAndLogout()
        }
        view?.showError(exception.message)
    }

    override fun cancelAndLogout() {
        EmaPreferences.saveLastTimerValue(5000)
        cancelTimer()
        logout()
    }

    override fun verifyPinCode(email: String, pinCode: String) {
        if (view != null) view?.showProgress()
        // Polling stops while the code is checked; onVerifyError restarts it, while
        // onVerifySuccess only runs a single status check.
        cancelTimer()
        disposables.add(RxCompletable.fromAction { verifyPinCodeRequest(login = email, code = pinCode) }
                .compose(SchedulerTransformers.completableTransformer())
                .subscribe(this::onVerifySuccess, this::onVerifyError))
    }

    private fun verifyPinCodeRequest(login: String, code: String) {
        confirmAccount(login = login, code = code)
    }

    /**
     * Sends the confirmaccount_new auth request with the login and the pin as token, using the
     * access token, and returns whether the response reports success.
     */
    fun confirmAccount(login: String?, code: String?): Boolean {
        val request = KSFacade.getInstance().requestBuilder.buildAuthRequest("confirmaccount_new")
        request.putParameterObject("login", login)
        request.putParameterObject("token", code)
        request.useAccessToken = true
        val response = KSFacade.getInstance().requestTransport.sendRequest(request)
        return response.isResultSuccessful
    }

    private fun onVerifySuccess() {
        view ?: return
        // The status fetch that follows decides, through onConfirmationResult, whether the
        // confirmed path runs.
        checkConfirmation()
    }

    private fun onVerifyError(error: Throwable) {
        view ?: return
        view?.hideProgress()
        val ksException = error as KSException
        // Code 307 goes to onWrongCodeError; any other error shows its message.
        if (ksException.response.responseCode == 307) {
            view?.onWrongCodeError()
        } else {
            view?.showError(ksException.message)
        }
        // Resumes polling with the interval saved in EmaPreferences, since verifyPinCode cancelled
        // the timer.
        startTimer(EmaPreferences.getLastTimerValue())
    }

    /**
     * This subscription is not added to disposables, so the clear in refreshUserInfo does not
     * cancel it.
     */
    @SuppressLint("CheckResult")
    private fun logout() {
        view?.showProgress()
        RxCompletable.fromAction { logoutRequest() }
                .compose(SchedulerTransformers.completableTransformer())
                .subscribe(this::onLogoutSuccess, this::onLogoutError)
    }

    private fun logoutRequest() {
        // Passes the view's context, which is null when no view is attached.
        EMAHelper.logout(view?.context)
    }

    private fun onLogoutSuccess() {
        view?.hideProgress()
        view?.returnToAuthScreen()
    }

    private fun onLogoutError(error: Throwable) {
        view?.hideProgress()
        // A failed logout leads to the same screen change as a successful one.
        view?.returnToAuthScreen()
    }

    override fun resendConfirmationEmail(email: String) {
        view?.showProgress()
        view?.hideKeyboard()
        disposables.add(RxCompletable.fromAction { resendConfirmationEmailRequest(email) }
                .compose(SchedulerTransformers.completableTransformer())
                .subscribe(this::onResendSuccess, this::onResendError))
    }

    private fun resendConfirmationEmailRequest(email: String) {
        KSFacade.getInstance().authorizer.resendConfirmationEmailForLogin(email)
    }

    private fun onResendSuccess() {
        view?.hideProgress()
    }

    private fun onResendError(error: Throwable) {
        view?.hideProgress()
        val ksException = error as KSException
        view?.showError(ksException.message)
    }

    override fun checkConfirmation() {
        checkConfirmationStatus(true)
    }

    private fun startTimer(value: Int) {
        cancelTimer()
        // Saving before starting lets a later restart from EmaPreferences resume at this interval.
        EmaPreferences.saveLastTimerValue(value)
        // Checks once when the timer runs out, then waits 5 seconds longer for the next check.
        countDownTimer = object : CountDownTimer(value.toLong(), value.toLong()) {
            // Interval equals duration, so only onFinish matters.
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                checkConfirmationStatus(false)
                // Each round saves a larger value: starting at 5000, checks fall 5, 15 and 30
                // seconds in, waiting 5, 10 and 15 seconds.
                startTimer(value + 5000)
            }
        }
        countDownTimer?.start()
    }

    override fun cancelTimer() {
        countDownTimer?.cancel()
    }

    /**
     * Unlike checkConfirmation, first cancels the timer and every pending request in disposables
     * and resets the saved interval, then routes user info to onSkipResult.
     */
    override fun refreshUserInfo() {
        view?.showProgress()
        cancelTimer()
        disposables.clear()
        val preferences = EmaPreferences
        preferences.saveLastTimerValue(5000)
        disposables.add(RxSingle.fromCallable { KSFacade.getInstance().accountManager.userInfo }
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(this::onSkipResult, this::onSkipError))
    }

    public override fun onViewCreated() {
        super.onViewCreated()
        // Polling resumes from the interval last saved by startTimer or a reset.
        startTimer(EmaPreferences.getLastTimerValue())
    }

    private fun onSkipResult(result: KSAccountUserInfo) {
        view?.hideProgress()
        // onSkipped runs only when confirmation is no longer required; otherwise only the progress
        // indicator is hidden.
        if (!result.isNeedConfirmation) {
            val emaResult = EMAResult(true, EmaPreferences.getLastLoginType(), true, false, result, false)
            emaResult.isGuestMergeRegistration = guestMergeRegistration
            view?.onSkipped(emaResult)
        }
    }

    private fun onSkipError(error: Throwable) {
        view?.hideProgress()
        val exception = error as KSException
        // Handled the same way as in onConfirmationError.
        if (exception.response.responseCode == 2500) {
            cancelAndLogout()
        }
        view?.showError(exception.message)
    }

    override fun setGuestMergeRegistration(afterMerge: Boolean) {
        guestMergeRegistration = afterMerge
    }

    companion object
}

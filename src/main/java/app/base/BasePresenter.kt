/*
 * Base presenter that holds the view reference and an Rx CompositeDisposable for one lifecycle:
 * onCreate creates the container, and onDestroy disposes it, nulls it and detaches the view.
 * handleError logs every failure, then drops silent ones, sends session or authorization failures
 * to view.reauth, and otherwise shows each message. onActivityResult handles only the EMA auth
 * request code; it stores the signed-in user's data in the preferences model before calling
 * handleEmaResult. Instance state is saved and restored through StateSaver.
 */
package app.base

import android.content.Intent
import android.os.Bundle
import com.evernote.android.state.StateSaver
import com.dordezo.keepsolidsmartdns.api.exceptions.KsdnsPurchaseException
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import com.dordezo.sdk.emaui.api.EMAHelper
import com.dordezo.sdk.emaui.model.EMAResult
import app.core.AppPreferences
import app.core.ErrorMessages
import app.core.Logger
import app.core.isSessionErrorOrUnavailable
import app.core.isUnauthorizedOrUnavailable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException

abstract class BasePresenter<V : BaseView> : Presenter<V> {

    /**
     * Set only through setView, and null before attachment and after onDestroy, so every view call
     * goes through a safe call.
     */
    protected var view: V? = null
        private set
    protected var disposables: CompositeDisposable? = null
        private set

    protected open val logTag: String = javaClass.simpleName

    // Koin, which resolves from its root scope, is taken at construction, the instance on first use
    protected val model: AppPreferences by getKoin().let { koin ->
        lazy { koin.get(AppPreferences::class, null, null) }
    }


    /**
     * Recurses into the members of a CompositeException, so the composite is silent if any nested
     * exception is; a KsdnsPurchaseException is silent only for codes 5, 1 or 4, and any
     * KotlinNullPointerException is silent.
     */
    private fun isSilentError(exception: Throwable?): Boolean {
        if (exception is CompositeException) {
            exception.exceptions.forEach { e ->
                if (isSilentError(e)) return true
            }
            return false
        }

        if (exception is KsdnsPurchaseException) {
            if (exception.code == 5 || exception.code == 1 || exception.code == 4) {
                return true
            }
        }

        if (exception is KotlinNullPointerException) {
            return true
        }

        return false
    }

    protected open fun handleError(exception: Throwable) {
        val activity = view?.getBaseActivity()
        // Logging runs before the silent check, so silent errors are still logged; a Throwable
        // that is not an Exception is wrapped so that logError receives an Exception.
        ErrorMessages.logError(activity, exception as? Exception ?: Exception(exception), logTag)

        if (isSilentError(exception)) {
            return
        }

        // Checked before message conversion, so a session or authorization failure triggers reauth
        // and shows no error text.
        if (exception.isSessionErrorOrUnavailable()
            || exception.isUnauthorizedOrUnavailable()
        ) {
            view?.reauth()
            return
        }

        val errors = ErrorMessages.toErrorMessages(exception)

        for (error in errors) {
            if (error.isNotEmpty()) {
                view?.showError(error)
            }
        }
    }

    override fun onCreate() {
        disposables = CompositeDisposable()
    }

    override fun onDestroy() {
        disposables?.dispose()
        disposables = null

        // After this, a handler that still reaches handleError or handleEmaResult finds a null
        // view and touches no UI.
        setView(null)
    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        StateSaver.saveInstanceState(this, outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        StateSaver.restoreInstanceState(this, savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.warning(logTag, "onActivityResult requestCode=$requestCode resultCode=$resultCode data=$data")

        when (requestCode) {
            // result of the EMA auth screen
            7852 -> {
                val result = EMAHelper.getResult(requestCode, resultCode, data)
                Logger.warning(logTag, "onActivityResult result=$result")
                Logger.warning(logTag, "onActivityResult result.isUserCanceled=${result?.isUserCanceled}")
                Logger.warning(logTag, "onActivityResult result.isAuthSuccess=${result?.isAuthSuccess}")
                Logger.warning(logTag, "onActivityResult result.isGuestLogin=${result?.isGuestLogin}")
                // A null result, a user cancel and a failed auth all go to onAuthCancelled, which
                // makes it the only path for every non-success.
                if (result == null || result.isUserCanceled || !result.isAuthSuccess) {
                    onAuthCancelled()
                } else {
                    val app = KSDNSApplication.instance
                    if (result.isAuthorizedAfterRegistration) {
                        app.authEvents.onSignUp()
                    } else { // authorized
                        app.authEvents.onSignIn()
                    }
                    // Before subclasses see the result, the stored token marker is cleared, the
                    // new user info is saved, and the account status, sales banner and account
                    // status values are reset to null.
                    model.clearLastSentFirebaseToken()
                    model.saveUserInfo(result.ksAccountUserInfo)
                    model.saveKsAccountStatus(null)
                    model.saveSalesBanner(null)
                    model.saveAccountStatus(null)
                    handleEmaResult(result)
                }
            }
        }
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    /**
     * Does nothing by default; subclasses override it to react to a cancelled or failed EMA
     * sign-in.
     */
    protected open fun onAuthCancelled() {}

    /**
     * By default it only tells the hosting activity that the user is authorized; it runs after the
     * preferences above are updated.
     */
    protected open fun handleEmaResult(emaResult: EMAResult) {
        view?.getBaseActivity()?.onUserAuthorized()
    }

    override fun setView(view: V?) {
        this.view = view
    }
}

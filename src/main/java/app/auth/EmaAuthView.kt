/*
 * Lists the callbacks the auth presenter uses to drive the auth screen: state changes, a
 * successful login result, and opening the confirmation, two-factor, one-time password and
 * recovery screens. The rest show dialogs or errors for wrong email, password and sign-up input,
 * for account choice, for social sign-up and for an expired xauth.
 */
package app.auth

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses
import com.dordezo.sdk.emaui.model.EMAResult
import mvp.base.PresenterView

/**
 * The auth screen as its presenter sees it.
 */
interface EmaAuthView : PresenterView {
    fun handleState(newState: Int)
    fun onLoginSuccess(result: EMAResult)
    fun setLastLogin(lastLogin: String)
    fun openConfirmScreen(login: String, afterManualAttempt: Boolean, required: Boolean, afterMerge: Boolean)
    fun openTfaScreen(login: String, password: String, tfaStatuses: TFAStatuses, recoveryCodesLeft: Int, authType: Int)
    fun onEmptyPassSent()
    fun showWrongEmailDialog()
    fun enterSignInState()
    fun enterSignUpState()
    fun showAccountSelectDialog()
    fun showWrongSignupEmail()
    fun showWrongSignupPassword()
    fun showEmptySignupPass()
    fun showPassNotMatch()
    fun showSignUpPassNotPassError()
    fun showSocialRegisterDialog(lastResponseHasEmail: Boolean, authType: Int)
    fun showXauthExpiredError()
    fun openOneTimePasswordScreen(login: String)
    fun openRecoveryScreen()
}

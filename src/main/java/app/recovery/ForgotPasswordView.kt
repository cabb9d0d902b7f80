/*
 * View callbacks for the outcome of a password recovery request.
 */
package app.recovery

import mvp.base.PresenterView

interface ForgotPasswordView : PresenterView {
    fun onRecoverySuccess()

    fun showWrongEmail()

}

/*
 * Contract for a presenter that submits a login for password recovery.
 */
package app.recovery

import mvp.base.MvpPresenter

interface ForgotPasswordPresenter : MvpPresenter<ForgotPasswordView> {
    fun submitEmail(login: String)
}

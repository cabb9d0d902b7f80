/*
 * Declares the operations a view can ask of the email-confirmation presenter, which is bound to a
 * ConfirmationView.
 */
package app.emailconfirm

import mvp.base.MvpPresenter

interface ConfirmationPresenter: MvpPresenter<ConfirmationView> {
    fun cancelAndLogout()
    fun verifyPinCode(email: String, pinCode: String)
    fun resendConfirmationEmail(email: String)
    fun cancelTimer()
    fun checkConfirmation()
    fun refreshUserInfo()
    fun setGuestMergeRegistration(afterMerge: Boolean)
}

/*
 * Presenter contract for requesting a one-time password, confirming its pin code, or cancelling.
 */
package app.onetimepass

import mvp.base.MvpPresenter

interface OneTimePasswordPresenter: MvpPresenter<OneTimePasswordView> {
    fun sendOneTimePassword(login: String)
    fun confirmPinCode(email: String, pinCode: String)
    fun cancel()
}

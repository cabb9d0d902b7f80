package app.login

import app.base.Presenter

/**
 * Login presenter contract, bound to a LoginView.
 */
interface LoginPresenter : Presenter<LoginView> {
    fun performLogin()
    fun isLoggedIn(): Boolean
}

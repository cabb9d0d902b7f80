package app.login

import app.base.Presenter

/**
 * Login presenter contract, bound to a LoginScreen view.
 */
interface LoginView : Presenter<LoginScreen> {
    fun performLogin()
    fun isLoggedIn(): Boolean
}

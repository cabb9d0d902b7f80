/*
 * View contract that a LoginPresenter is bound to, adding only goNext beyond BaseView.
 */
package app.login

import app.base.BaseView

interface LoginView : BaseView {
    fun goNext()
}

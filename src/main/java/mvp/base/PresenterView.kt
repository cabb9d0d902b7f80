package mvp.base

import android.content.Context

interface PresenterView {

    fun getContext(): Context

    fun showProgress()

    fun hideProgress()

    fun showError(messageResId: Int)

    fun showError(message: String)

    fun hideKeyboard()
}

/*
 * Lifecycle contract a view drives: bind, restore, save and unbind its presenter.
 */
package mvp.base

import android.os.Bundle

interface MvpPresenter<T> {
    fun attachView(view: T)
    fun restoreState(savedInstanceState: Bundle?)
    fun saveState(outState: Bundle)
    fun detachView()
    fun onViewCreated()
}

/*
 * Base presenter that holds its view only between attach and detach, and keeps Rx subscriptions
 * that detaching ends.
 */
package mvp.base

import android.os.Bundle
import com.evernote.android.state.StateSaver
import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter<V : PresenterView> : MvpPresenter<V> {

    var view: V? = null
        private set

    val disposables: CompositeDisposable = CompositeDisposable()

    open val tag: String = this.javaClass.simpleName

    override fun attachView(view: V) {
        this.view = view
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        StateSaver.restoreInstanceState(this, savedInstanceState)
    }

    override fun saveState(outState: Bundle) {
        StateSaver.saveInstanceState(this, outState)
    }

    override fun detachView() {
        view = null
        // Unlike dispose, clear leaves the container usable, so subscriptions can be added again
        // after the view reattaches.
        disposables.clear()
    }

    override fun onViewCreated() {
    }
}

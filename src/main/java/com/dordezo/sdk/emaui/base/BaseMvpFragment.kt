/*
 * Ties a presenter to the fragment lifecycle: the view is attached and state restored in onCreate,
 * onViewCreated is forwarded, state is saved before the base saves its own, and the view is
 * detached before destruction.
 */
package com.dordezo.sdk.emaui.base

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import mvp.base.MvpPresenter
import mvp.base.PresenterView

abstract class BaseMvpFragment<V : PresenterView, P : MvpPresenter<V>, VDB : ViewDataBinding> : BaseFragment<VDB>() {

    abstract val presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is unchecked, so the concrete fragment must implement V for the presenter's
        // calls to work.
        presenter.attachView(this as V)
        presenter.restoreState(savedInstanceState)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onViewCreated()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        presenter.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    abstract override fun hideProgress()

    abstract override fun showProgress()
}

/*
 * Forwards each fragment lifecycle callback to the presenter returned by getPresenter, and binds
 * the fragment itself as that presenter's view once its view exists. Setup callbacks call super
 * first and then the presenter; teardown callbacks (pause, stop, save state, destroy view) notify
 * the presenter before super.
 */
package com.dordezo.keepsolidsmartdns.scopes.basemvp

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.base.BaseView
import app.base.Presenter
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment

abstract class BaseMvpFragment<V : BaseView, P : Presenter<V>> : BaseFragment() {

    /**
     * Called from every lifecycle callback, including onCreate, before setView has run.
     */
    abstract fun getPresenter(): P

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getPresenter().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state reaches the presenter here, before setView and its onCreate run in
        // onViewCreated.
        getPresenter().onRestoreInstanceState(savedInstanceState)
    }

    override fun onDestroyView() {
        getPresenter().onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        getPresenter().onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        getPresenter().onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        getPresenter().onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        getPresenter().onStart()
    }

    override fun onStop() {
        getPresenter().onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getPresenter().setView(this as V)
        // Runs after setView so the presenter can use the view; onDestroyView later calls its
        // onDestroy.
        getPresenter().onCreate()
    }
}

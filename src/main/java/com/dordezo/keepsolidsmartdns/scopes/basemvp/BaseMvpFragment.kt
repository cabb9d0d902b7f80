package com.dordezo.keepsolidsmartdns.scopes.basemvp

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.base.BaseView
import app.base.Presenter
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment

abstract class BaseMvpFragment<V : BaseView, P : Presenter<V>> : BaseFragment() {

    abstract val presenter: P

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The state is null on first creation.
        presenter.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * The presenter is torn down with the view, not the fragment, so a recreated view gets setView
     * and onCreate again.
     */
    override fun onDestroyView() {
        presenter.onDestroy()
        super.onDestroyView()
    }

    /**
     * Presenter hooks run after super on the way up and before super on the way down.
     */
    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        presenter.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses must implement V; this cast is not checked against V itself.
        presenter.setView(this as V)
        presenter.onCreate()
    }
}

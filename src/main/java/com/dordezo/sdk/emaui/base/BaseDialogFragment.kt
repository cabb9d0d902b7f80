/*
 * Base for data-bound dialog fragments that act as MVP views: it inflates layoutId into
 * dataBinding, restores and saves annotated fields through StateSaver, and shows errors as alerts
 * with an OK button and no listener. On every resume it applies softInputMode to the host activity
 * when that host is an EmaAuthActivity. Progress callbacks do nothing here, while hideKeyboard has
 * to be overridden.
 */
package com.dordezo.sdk.emaui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import com.evernote.android.state.StateSaver
import com.dordezo.sdk.emaui.activity.EmaAuthActivity
import app.ui.CrossAuthDialogs
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import mvp.base.PresenterView

abstract class BaseDialogFragment<VDB : ViewDataBinding> : DialogFragment(), PresenterView {

    open val LOG_TAG: String = this::class.java.simpleName
    open val fragmentTag: String
        get() = LOG_TAG

    @get:LayoutRes
    abstract val layoutId: Int

    lateinit var dataBinding: VDB
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores StateSaver-tracked fields before any subclass code that runs after
        // super.onCreate.
        StateSaver.restoreInstanceState(this, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        dataBinding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        dataBinding.lifecycleOwner = this
        return dataBinding.root
    }

    /**
     * The mode is reapplied on each resume, so the fragment resumed last sets the mode on an
     * EmaAuthActivity host; other hosts are left alone.
     */
    override fun onResume() {
        super.onResume()
        (activity as? EmaAuthActivity)?.applySoftInputMode(softInputMode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }

    override fun showProgress() {}

    override fun hideProgress() {}

    override fun showError(message: String?) {
        CrossAuthDialogs.showAlertWithMessage(activity, message, EmaStrings.S_OK, null)
    }

    override fun showError(@StringRes messageResId: Int) {
        CrossAuthDialogs.showAlertByResId(activity, messageResId, EmaStrings.S_OK, null)
    }

    /**
     * Defaults to SOFT_INPUT_ADJUST_PAN; subclasses override this to get another mode on resume.
     */
    open val softInputMode: Int
        get() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN

    override fun hideKeyboard() {
        // A subclass that does not override this throws whenever the keyboard is asked to hide
        // through the view interface.
        throw IllegalAccessException("Need override")
    }

    open fun onHideKeyboard() {
        //stub
    }

    open fun onShowKeyboard() {
        //stub
    }

    open fun onBackPressed(): Boolean {
        return false
    }

}

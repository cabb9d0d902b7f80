/*
 * Base for data-bound fragments that act as MVP views: onCreateView inflates layoutId into
 * dataBinding with this fragment as lifecycle owner, and StateSaver restores fields in onCreate
 * and saves them in onSaveInstanceState. Subclasses must implement showProgress and hideProgress
 * and may override softInputMode and the keyboard and back-press hooks. It can also broadcast a
 * request to open a support screen, carrying the last login and last exception from
 * EmaPreferences.
 */
package com.dordezo.sdk.emaui.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.evernote.android.state.StateSaver
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.StringUtils
import com.dordezo.sdk.emaui.activity.EmaAuthActivity
import com.dordezo.sdk.emaui.model.EMASupportData
import app.ui.CrossAuthDialogs
import app.ui.EmaPreferences
import app.ui.UiUtils
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import mvp.base.PresenterView

abstract class BaseFragment<VDB : ViewDataBinding> : Fragment(), PresenterView {

    open val LOG_TAG: String = this::class.java.simpleName
    open val fragmentTag: String
        get() = LOG_TAG

    @get:LayoutRes
    abstract val layoutId: Int

    lateinit var dataBinding: VDB
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StateSaver.restoreInstanceState(this, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        dataBinding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        dataBinding.lifecycleOwner = this
        return dataBinding.root
    }

    /**
     * softInputMode is used only on a phone in portrait; a tablet, or a phone in landscape, always
     * gets SOFT_INPUT_ADJUST_PAN whatever the override returns. Hosts other than EmaAuthActivity
     * are left alone.
     */
    override fun onResume() {
        super.onResume()
        (activity as? EmaAuthActivity)?.let { authActivity ->
            authActivity.applySoftInputMode(
                if (!UiUtils.isTablet(authActivity) && !UiUtils.isLandscape(authActivity)) softInputMode
                else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }

    abstract override fun showProgress()

    abstract override fun hideProgress()

    override fun showError(message: String?) {
        CrossAuthDialogs.showAlertWithMessage(activity, message, EmaStrings.S_OK, null)
    }

    override fun showError(@StringRes messageResId: Int) {
        CrossAuthDialogs.showAlertByResId(activity, messageResId, EmaStrings.S_OK, null)
    }

    open val softInputMode: Int
        get() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN

    override fun hideKeyboard() {
        // A subclass that does not override this throws when asked to hide the keyboard.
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

    fun sendOpenSupportBroadcast() {
        val authorizationPackageName = requireContext().applicationContext.packageName
        // The action is the app's package name plus ".OpenSupportScreen", so a receiver must
        // register for that exact string.
        val intent = Intent(authorizationPackageName + ".OpenSupportScreen")
        intent.putExtra("broadcast_support_data", EMASupportData(EmaPreferences.getLastLogin(), EmaPreferences.getLastException()))
        // setPackage limits delivery to receivers in this same application.
        intent.setPackage(requireContext().applicationContext.packageName)
        requireContext().applicationContext.sendBroadcast(intent)
    }

    /**
     * Resolves text through StringUtils instead of Fragment.getString; requireContext throws if
     * the fragment is not attached.
     */
    fun getString2(@StringRes stringResId: Int): String =
            StringUtils.getStringById(requireContext(), stringResId)
}

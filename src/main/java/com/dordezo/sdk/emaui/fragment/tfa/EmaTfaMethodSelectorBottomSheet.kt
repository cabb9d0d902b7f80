/*
 * A bottom sheet that lists the other two-factor methods the user can switch to and reports the
 * chosen type code to a listener. The caller sets the availability map, the current method and the
 * listener before the view is created. The view-creation step wires the option clicks and runs
 * updateMethodViews, which shows only the available options and then hides the one already in use.
 * Picking an option dismisses the sheet and passes the option's type code to the listener.
 */
package com.dordezo.sdk.emaui.fragment.tfa

import android.os.Bundle
import android.view.View
import app.ui.binding.TfaMethodSelectorBottomSheetBinding
import app.ui.setGone
import app.ui.setVisible
import com.dordezo.sdk.emaui.base.BaseBottomSheetFragment
import com.dordezo.keepsolidsmartdns.R.layout as LayoutRes
import listener.OnMethodSelectedListener

class EmaTfaMethodSelectorBottomSheet : BaseBottomSheetFragment<TfaMethodSelectorBottomSheetBinding>() {

    // TFA types: 2 = authenticator, 3 = email, 10 = recovery code
    private var selectedTfaMethod = 0
    private var methodSelectedListener: OnMethodSelectedListener? = null
    /**
     * Keyed by TFA type code; a missing key or a null value hides that option, because each lookup
     * is compared against true.
     */
    private var methodsAvailable: HashMap<Int, Boolean>? = null

    private fun onEmailClick(view: View) {
        this.selectMethod(3)
    }

    private fun onAuthenticatorClick(view: View) {
        this.selectMethod(2)
    }

    private fun onRecoveryClick(view: View) {
        this.selectMethod(10)
    }

    private fun onCloseClick(view: View) {
        this.dismiss()
    }

    /**
     * Dismisses first and then notifies the listener; with no listener set, the sheet simply
     * closes.
     */
    fun selectMethod(tfaType: Int) {
        this.dismiss()
        methodSelectedListener?.let {
            it.onMethodSelected(tfaType)
        }
    }

    override val layoutId: Int
        get() = LayoutRes.ema_tfa_methods_bottom_sheet

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dataBinding.emailTV.setOnClickListener { this.onEmailClick(it) }
        dataBinding.authenticatorTV.setOnClickListener { this.onAuthenticatorClick(it) }
        dataBinding.recoveryTV.setOnClickListener { this.onRecoveryClick(it) }
        dataBinding.closeButton.setOnClickListener { this.onCloseClick(it) }

        this.updateMethodViews()
    }

    fun updateMethodViews() {
        // With no mapping there is nothing to offer, so the sheet closes instead of showing an
        // empty list.
        if (methodsAvailable == null) {
            dismiss()
            return
        }

        if (methodsAvailable!![3] == true) {
            dataBinding.emailTV.setVisible()
        } else {
            dataBinding.emailTV.setGone()
        }

        if (methodsAvailable!![10] == true) {
            dataBinding.recoveryTV.setVisible()
        } else {
            dataBinding.recoveryTV.setGone()
        }

        if (methodsAvailable!![2] == true) {
            dataBinding.authenticatorTV.setVisible()
        } else {
            dataBinding.authenticatorTV.setGone()
        }

        // Runs after the availability checks, so the method in use is hidden even when it is
        // available. For example, with selected 3 and map {3: true, 2: true}, only the
        // authenticator shows, and recovery is hidden because key 10 is missing.
        when(selectedTfaMethod) {
            2 -> {
                dataBinding.authenticatorTV.setGone()
            }

            10 -> {
                dataBinding.recoveryTV.setGone()
            }

            3 -> {
                dataBinding.emailTV.setGone()
            }
        }
    }

    /**
     * onViewCreated reads this through updateMethodViews, so set it before the sheet's view is
     * created.
     */
    fun setMethodsAvailableMapping(mapping: HashMap<Int, Boolean>?) {
        methodsAvailable = mapping
    }

    fun setOnMethodSelectedListener(onMethodSelectedListener: OnMethodSelectedListener?) {
        methodSelectedListener = onMethodSelectedListener
    }

    fun setSelectedTFAMethod(selectedTFAMethod: Int) {
        selectedTfaMethod = selectedTFAMethod
    }
}

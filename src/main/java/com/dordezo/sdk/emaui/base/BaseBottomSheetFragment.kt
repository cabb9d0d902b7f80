/*
 * Inflates a subclass's data-binding layout for a bottom sheet dialog and, when the dialog is
 * shown, sets the sheet's peek height to the sheet's own height. The subclass supplies layoutId,
 * onCreateView builds dataBinding with this fragment as lifecycle owner, and onViewCreated then
 * registers the show listener that resizes the sheet.
 */
package com.dordezo.sdk.emaui.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dordezo.keepsolidsmartdns.R.id as EmaViewIds

abstract class BaseBottomSheetFragment<VDB : ViewDataBinding> : BottomSheetDialogFragment() {

    open val LOG_TAG: String = this::class.java.simpleName

    @get:LayoutRes
    abstract val layoutId: Int

    lateinit var dataBinding: VDB
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment machinery adds the returned root to the
        // container itself.
        dataBinding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        dataBinding.lifecycleOwner = this
        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setOnShowListener { di -> setBottomSheetPeekHeight(di) }
    }

    companion object {

        private fun setBottomSheetPeekHeight(di: DialogInterface?) {
            // The cast assumes the show listener is attached to this fragment's own bottom sheet
            // dialog.
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheetFrameLayout =
                bottomSheetDialog.findViewById<View?>(EmaViewIds.design_bottom_sheet)

            bottomSheetFrameLayout?.apply {
                // force to full height
                bottomSheetDialog.behavior.peekHeight = height
                // Asks for a new layout two levels up so the changed peek height is applied.
                parent.parent.requestLayout()
            }
        }
    }


}

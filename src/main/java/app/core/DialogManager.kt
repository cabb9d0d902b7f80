/*
 * Shows and hides a LoadingDialog fragment through FragmentManager transactions, and builds
 * AppCompat alert dialogs with two or three buttons. Show and hide are synchronized on the manager
 * instance and commit with state loss allowed, so calling them after the activity has saved its
 * state does not hit the saved-state check. Both report a caught exception by logging it and
 * returning false. The alertDialog field keeps only the most recently created alert and is
 * replaced on every show.
 */
package app.core

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.ui.customview.LoadingDialog

class DialogManager {

    private var alertDialog: AlertDialog? = null
    private val logTag: String = DialogManager::class.java.simpleName

    @Synchronized
    fun hideLoadingDialog(loadingDialog: LoadingDialog, fragmentManager: FragmentManager): Boolean {
        Logger.warning(logTag, "hideLoadingDialog")
        try {
            // Only hides the fragment; it stays added, so a later showLoadingDialog shows the same
            // instance again without re-adding it.
            fragmentManager.beginTransaction().hide(loadingDialog).commitAllowingStateLoss()
            return true
        } catch (ex: Exception) {
            Logger.logException(this.logTag, ex)
            return false
        }
    }

    fun isLoadingDialogShown(loadingDialog: LoadingDialog, fragmentManager: FragmentManager): Boolean {
        var res = false
        try {
            // Unlike showLoadingDialog, which looks the fragment up by its tag, this checks the
            // fragment list itself. Any exception leaves the result false.
            res = loadingDialog.isAdded && !loadingDialog.isHidden && fragmentManager.fragments
                .contains(loadingDialog)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }

    fun showAlertDialog(
        title: String?,
        msg: String,
        context: Context,
        cancelable: Boolean,
        positiveTitle: String,
        positiveCallback: DialogInterface.OnClickListener
    ) {
        try {
            alertDialog = AlertDialog.Builder(context, R.style.KSDNSAlertDialogStyle)
                .setCancelable(cancelable)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveTitle, positiveCallback)
                .create()
            alertDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showThreeButtonDialog(
        title: String?,
        msg: String,
        context: Context,
        cancelable: Boolean,
        positiveTitle: String,
        positiveCallback: DialogInterface.OnClickListener,
        negativeTitle: String,
        negativeCallback: DialogInterface.OnClickListener,
        neutralTitle: String? = null,
        neutralCallback: DialogInterface.OnClickListener? = null
    ) {
        try {
            val dialogBuilder = AlertDialog.Builder(context, R.style.KSDNSAlertDialogStyle)
                .setCancelable(cancelable)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveTitle, positiveCallback)
                .setNegativeButton(
                    negativeTitle,
                    negativeCallback
                )

            // Whether the neutral button is added depends only on the callback being non-null, not
            // on neutralTitle.
            if (neutralCallback != null) {
                dialogBuilder.setNeutralButton(
                    neutralTitle,
                    neutralCallback
                )
            }

            alertDialog = dialogBuilder.create()
            alertDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Synchronized
    fun showLoadingDialog(loadingDialog: LoadingDialog, fragmentManager: FragmentManager): Boolean {
        Logger.warning(
            logTag,
            "showLoadingDialog isAdded=${loadingDialog.isAdded} isHidden=${loadingDialog.isHidden} tag=${loadingDialog.fragmentTag} byTag=${fragmentManager.findFragmentByTag(
                loadingDialog.fragmentTag
            )}"
        )
        // A dialog that is already visible and registered under its tag needs no transaction, so
        // true is returned at once.
        if (loadingDialog.isAdded && !loadingDialog.isHidden &&
            fragmentManager.findFragmentByTag(loadingDialog.fragmentTag) != null
        ) {
            return true
        }
        try {
            fragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                // Adding is skipped for an already added fragment, since adding the same instance
                // twice throws; a hidden one is simply shown again. New fragments go into
                // android.R.id.content, the activity's root content view.
                if (!loadingDialog.isAdded) {
                    add(
                        android.R.id.content,
                        loadingDialog,
                        loadingDialog.fragmentTag
                    )
                }
                show(loadingDialog)
            }.commitAllowingStateLoss()
            return true
        } catch (ex: Exception) {
            Logger.logException(this.logTag, ex)
            return false
        }
    }
}

/*
 * Builds and shows AlertDialogs: one-button alerts, two-button confirmations, resource-id
 * wrappers, and a full-screen account chooser for cross authentication. The resource-id wrappers
 * turn their string resources into text through the Activity and return null when the Activity is
 * null. They all hand off to showAlert or showConfirmAlert. Those two create the dialog, show it
 * only when the Activity is not finishing, and return it either way. The chooser picks one of two
 * layouts by account count, reports the outcome through CrossAuthListener, and logs analytics
 * events when it opens and on clicks.
 */
package app.ui

import account.selector.AccountSelectorAdapter
import account.selector.SpacingItemDecoration
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import com.dordezo.keepsolidsmartdns.R.id as EmaViewIds
import com.dordezo.keepsolidsmartdns.R.layout as LayoutRes
import com.dordezo.keepsolidsmartdns.R.style as StyleRes
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

object CrossAuthDialogs {
    /**
     * Callback for showCrossAuthDialog: the chooser's buttons, rows and background tap report
     * either a dismissal or the chosen account.
     */
    interface CrossAuthListener {
        fun onDismissed()
        fun onAccountSelected(account: KSIDAccount)
    }

    /**
     * One-button alert. A null title or message is skipped, but an empty string is still set. The
     * button runs the caller's listener first and then dismisses.
     */
    fun showAlert(
        activity: Activity,
        title: String?,
        message: String?,
        cancelBtn: String,
        onClickListener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        builder.setPositiveButton(cancelBtn) { dialog, which ->
            onClickListener?.onClick(dialog, which)
            dialog.dismiss()
        }
        val alert = builder.create()
        // Back press and outside taps are ignored, so the single button is the only way to close
        // this alert.
        alert.setCancelable(false)
        // Showing on a finishing Activity is skipped, but the caller still gets the dialog object,
        // unshown.
        if (!activity.isFinishing)
            alert.show()
        return alert
    }

    /**
     * Two-button confirmation. TextUtils.isEmpty drops both null and empty title or message,
     * unlike showAlert, which sets an empty string. Both buttons dismiss first and then call their
     * listener.
     */
    fun showConfirmAlert(
        activity: Activity,
        title: String?,
        message: String?,
        cancelBtn: String,
        positiveBtn: String,
        onCancelClickListener: DialogInterface.OnClickListener?,
        onConfirmationClickListener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message)
        }
        builder.setNegativeButton(cancelBtn) { dialog, which ->
            dialog.dismiss()
            onCancelClickListener?.onClick(dialog, which)
        }
        builder.setPositiveButton(positiveBtn) { dialog, which ->
            dialog.dismiss()
            onConfirmationClickListener?.onClick(dialog, which)
        }

        val alert = builder.create()
        // Cancelable, so back press and outside taps close it. When a cancel listener is given, it
        // also receives those cancels with which set to 0 rather than
        // DialogInterface.BUTTON_NEGATIVE, so the caller can tell a button press from a cancel.
        alert.setCancelable(true)
        onCancelClickListener?.let { itOnCancelClickListener ->
            alert.setOnCancelListener { itOnCancelClickListener.onClick(it, 0) }
        }

        if (!activity.isFinishing)
            alert.show()
        return alert
    }

    /**
     * Turns the message and button resources into text and hands off to showAlert with an empty
     * title. A null Activity gives null without touching resources.
     */
    fun showAlertByResId(
        activity: Activity?,
        message: Int,
        cancelBtn: Int,
        onClickListener: DialogInterface.OnClickListener?
    ): AlertDialog? {
        activity?.let {
            val messageString = activity.getString(message)
            val cancelString = activity.getString(cancelBtn)
            return showAlert(activity, "", messageString, cancelString, onClickListener)
        } ?: run {
            return null
        }
    }

    /**
     * Like showAlertByResId, but the message comes in as text; only the button label is a resource
     * id.
     */
    fun showAlertWithMessage(
        activity: Activity?,
        message: String?,
        cancelBtn: Int,
        onClickListener: DialogInterface.OnClickListener?
    ): AlertDialog? {
        activity?.let {
            val cancelString = activity.getString(cancelBtn)
            return showAlert(activity, "", message, cancelString, onClickListener)
        } ?: run {
            return null
        }
    }

    /**
     * Turns all four labels into text and hands off to showConfirmAlert; returns null when the
     * Activity is null.
     */
    fun showConfirmAlertByResId(
        activity: Activity?,
        title: Int,
        message: Int,
        cancelBtn: Int,
        positiveBtn: Int,
        onCancelClickListener: DialogInterface.OnClickListener?,
        onConfirmationClickListener: DialogInterface.OnClickListener?
    ): AlertDialog? {
        activity?.let {
            val titleString = activity.getString(title)
            val messageString = activity.getString(message)
            val cancelString = activity.getString(cancelBtn)
            val btnString = activity.getString(positiveBtn)
            return showConfirmAlert(
                activity,
                titleString,
                messageString,
                cancelString,
                btnString,
                onCancelClickListener,
                onConfirmationClickListener
            )
        } ?: run {
            return null
        }
    }

    /**
     * Title-bearing form of showAlertByResId: turns title, message and button label into text,
     * then calls showAlert.
     */
    fun showAlertWithTitleRes(
        activity: Activity?,
        title: Int,
        message: Int,
        cancelBtn: Int,
        onClickListener: DialogInterface.OnClickListener?
    ): AlertDialog? {
        activity?.let {
            val titleString = activity.getString(title)
            val messageString = activity.getString(message)
            val cancelString = activity.getString(cancelBtn)
            return showAlert(activity, titleString, messageString, cancelString, onClickListener)
        } ?: run {
            return null
        }
    }

    @JvmStatic
    fun showCrossAuthDialog(
        activity: Activity,
        accountArray: ArrayList<KSIDAccount>,
        listener: CrossAuthListener?
    ): AlertDialog? {
        // With no accounts it returns null before logging the open event or building any view.
        if (accountArray.isEmpty()) {
            return null
        }
        Analytics.getInstance().logEvent("alert_open_cross_auth")
        // The dialog is created bare; each branch below supplies its own inflated layout through
        // setView.
        val dialog = AlertDialog.Builder(activity, StyleRes.EMAFullscreenAlertDialogStyle).create()
        val inflater = activity.layoutInflater
        if (accountArray.size == 1) { // message with 1 account
            val account = accountArray[0]
            val root = inflater.inflate(LayoutRes.ema_layout_ema_account_selector_dialog, null)
            dialog.setView(root)
            val accountTV = root.findViewById<MaterialTextView>(EmaViewIds.accountTV)
            val appInfoLL = root.findViewById<LinearLayout>(EmaViewIds.appInfoLL)
            val appIconIV = root.findViewById<AppCompatImageView>(EmaViewIds.appIconIV)
            val appNameTV = root.findViewById<MaterialTextView>(EmaViewIds.appNameTV)
            val continueTV = root.findViewById<FrameLayout>(EmaViewIds.continueTV)
            val dismissTV = root.findViewById<FrameLayout>(EmaViewIds.dismissTV)
            val nameRes = CreatorResources.nameRes(account.creatorId)
            // A -1 name resource hides the whole app row. With a valid name but a -1 icon, only
            // the icon is hidden and the name still shows.
            if (nameRes == -1) {
                appInfoLL.setGone()
            } else {
                val iconRes = CreatorResources.iconRes(account.creatorId)
                if (iconRes == -1) {
                    appIconIV.setGone()
                } else {
                    appIconIV.setImageResource(iconRes)
                }
                appNameTV.setText(nameRes)
            }
            val template = activity.getString(EmaStrings.S_EMA_ALREADY_SIGNED_V2)
            // The account name is wrapped in bold tags before it goes into the template, then
            // htmlToSpanned turns the string into styled text. For example, name X appears as
            // <b>X</b> inside the sentence.
            val formattedText = String.format(template, "<b>" + accountArray[0].account.name + "</b>")
            accountTV.text = formattedText.htmlToSpanned()
            // Tapping the background dismisses like the Dismiss button, but in this branch it logs
            // no analytics event, unlike the multiple-account branch.
            root.findViewById<ConstraintLayout>(EmaViewIds.rootCL).setOnClickListener {
                dialog.dismiss()
                listener?.onDismissed()
            }
            continueTV.setOnClickListener {
                Analytics.getInstance().logEvent("clicked_continue_on_cross_auth_alert")
                dialog.dismiss()
                listener?.onAccountSelected(accountArray[0])
            }
            dismissTV.setOnClickListener {
                Analytics.getInstance().logEvent("clicked_dismiss_on_cross_auth_alert")
                dialog.dismiss()
                listener?.onDismissed()
            }
        } else { // message with multiple accounts
            val root = inflater.inflate(LayoutRes.ema_layout_ema_account_selector_dialog_multiple, null)
            dialog.setView(root)
            val accountsTV = root.findViewById<MaterialTextView>(EmaViewIds.accountsTV)
            val accountsRV = root.findViewById<RecyclerView>(EmaViewIds.accountsRV)
            val dismissTV = root.findViewById<TextView>(EmaViewIds.dismissTV)

            // 10 dp of spacing between rows, converted to pixels for the device density.
            accountsRV.addItemDecoration(SpacingItemDecoration(UiUtils.dpToPx(root.context, 10F).toInt()))
            val adapter = AccountSelectorAdapter(accountArray)
            accountsRV.adapter = adapter
            accountsRV.setVisible()

            accountsTV.text = activity.getString(EmaStrings.S_EMA_XAUTH_MULTIPLE_ACCOUNT_MESSAGE)
            root.findViewById<ConstraintLayout>(EmaViewIds.rootCL).setOnClickListener {
                Analytics.getInstance().logEvent("clicked_dismiss_on_cross_auth_alert")
                dialog.dismiss()
                listener?.onDismissed()
            }
            // Here the listener runs before dismiss, the reverse of the single-account Continue
            // button. Tapping a row is the only way to pick an account in this layout.
            adapter.setOnItemSelectedListener(object : AccountSelectorAdapter.OnItemSelectedListener {
                override fun onAccountSelected(account: KSIDAccount) {
                    Analytics.getInstance().logEvent("clicked_continue_on_cross_auth_alert")
                    listener?.run {
                        onAccountSelected(account)
                    }
                    dialog.dismiss()
                }
            })
            dismissTV.setOnClickListener {
                Analytics.getInstance().logEvent("clicked_dismiss_on_cross_auth_alert")
                dialog.dismiss()
                listener?.onDismissed()
            }
        }
        // Transparent window background, so only the inflated layout's own drawing shows around
        // the content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Shown without the isFinishing check that the simple alerts use.
        dialog.show()
        return dialog
    }

    private val EMAIL_PATTERN: Pattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,255}$", Pattern.CASE_INSENSITIVE)
}

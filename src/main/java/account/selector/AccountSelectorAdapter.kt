/*
 * Shows a list of KSIDAccount entries in a RecyclerView, one inflated row per account, and passes
 * the tapped account to an optional listener. Each bind takes the name from the account and asks
 * CreatorResources for an icon and a creator label by creatorId. A result of -1 hides that view,
 * and any other value is shown as a resource. The list is read only by position and size, so a
 * change to it shows only after the adapter is notified.
 */
package account.selector

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount
import com.dordezo.keepsolidsmartdns.R.id as EmaViewIds
import com.dordezo.keepsolidsmartdns.R.layout as LayoutRes
import app.ui.CreatorResources
import app.ui.setGone
import app.ui.setVisible

class AccountSelectorAdapter(
    private val accounts: ArrayList<KSIDAccount>
) : RecyclerView.Adapter<AccountSelectorAdapter.AccountViewHolder>() {

    companion object

    /**
     * Null means taps do nothing; it can be set or replaced at any time because each row reads it
     * only when tapped.
     */
    private var listener: OnItemSelectedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(LayoutRes.ema_account_selector_list_item, parent, false)
        return AccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val ksIdAccount = accounts[position]
        // This is set on every bind so that a recycled row reports the account it now shows, not
        // an earlier one.
        holder.setClickListener {
            listener?.onAccountSelected(ksIdAccount)
        }
        val iconRes: Int = CreatorResources.iconRes(ksIdAccount.creatorId)
        // Visibility is set both ways because a recycled row may have been hidden for an earlier
        // account.
        if (iconRes == -1) {
            holder.appIcon.setGone()
        } else {
            holder.appIcon.setVisible()
            holder.appIcon.setImageResource(iconRes)
        }
        holder.nameView.text = ksIdAccount.account.name
        val nameRes: Int = CreatorResources.nameRes(ksIdAccount.creatorId)
        if (nameRes == -1) {
            holder.creatorView.setGone()
        } else {
            holder.creatorView.setVisible()
            holder.creatorView.setText(nameRes)
        }
    }

    override fun getItemCount(): Int = accounts.size

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener?) {
        listener = onItemSelectedListener
    }

    interface OnItemSelectedListener {
        fun onAccountSelected(account: KSIDAccount)
    }

    class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rootLayout: ConstraintLayout = itemView.findViewById(EmaViewIds.rootCL)
        val appIcon: ImageView = itemView.findViewById(EmaViewIds.appIconIV)
        val nameView: MaterialTextView = itemView.findViewById(EmaViewIds.nameTV)
        val creatorView: MaterialTextView = itemView.findViewById(EmaViewIds.creatorTV)

        fun setClickListener(onClickListener: View.OnClickListener?) {
            itemView.setOnClickListener(onClickListener)
        }
    }
}

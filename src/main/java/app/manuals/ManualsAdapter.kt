/*
 * Binds Manual items to rows inflated from item_manual and wires D-pad focus so that moving down
 * from the last row reaches howToUseTV.
 */
package app.manuals

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.adapter.BaseAdapter
import app.adapter.ItemClickListener
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.response.Manual

class ManualsAdapter(items: ArrayList<Manual>, clickListener: ItemClickListener) : BaseAdapter<ManualViewHolder, Manual>(items, clickListener) {
    override fun onBindViewHolder(holder: ManualViewHolder, position: Int) {
        // The item is read by the holder's adapterPosition rather than by the position argument.
        holder.bind(getItem(holder.adapterPosition))
        // Other rows are reset to NO_ID because a recycled holder may have been the last row
        // before.
        if (position == itemCount - 1) holder.itemView.nextFocusDownId = R.id.howToUseTV
        else holder.itemView.nextFocusDownId = View.NO_ID
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManualViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_manual, parent, false)
        return ManualViewHolder(itemView, clickListener)
    }
}

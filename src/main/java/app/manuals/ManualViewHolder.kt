/*
 * Shows one Manual in a list row by writing its name into the titleTV text view, which is looked
 * up once when the holder is built.
 */
package app.manuals

import android.view.View
import android.widget.TextView
import app.adapter.BaseViewHolder
import app.adapter.ItemClickListener
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.response.Manual

class ManualViewHolder(itemView: View, clickListener: ItemClickListener?) :
    BaseViewHolder<Manual>(itemView, clickListener) {
    private val titleView: TextView

    init {
        titleView = itemView.findViewById(R.id.titleTV)
    }

    override fun bind(item: Manual?) {
        // A null item leaves whatever title the recycled row showed before.
        if (item == null) return
        titleView.text = item.name
    }
}

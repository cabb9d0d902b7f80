/*
 * Adapter that inflates recommendation rows and hands each AppInfo item to a view holder that
 * shares the adapter's click listener.
 */
package ui.recommend

import android.view.LayoutInflater
import android.view.ViewGroup

import com.dordezo.keepsolidsmartdns.R

import app.info.AppInfo
import app.adapter.BaseAdapter
import app.adapter.ItemClickListener

class RecommendAdapter(
  items: ArrayList<AppInfo>,
  clickListener: ItemClickListener
) : BaseAdapter<RecommendViewHolder, AppInfo>(items, clickListener) {

  override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
    holder.bind(getItem(holder.adapterPosition))
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecommendViewHolder {
    // The row is inflated with no parent, so layout params on its root view are not applied from
    // the RecyclerView.
    return RecommendViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.item_werecommend, null),
      getClickListener()
    )
  }
}

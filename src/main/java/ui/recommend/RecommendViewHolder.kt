/*
 * Binds an AppInfo to a row that shows its icon, name and description, and switches between an
 * installed marker and a get button by install state.
 */
package ui.recommend

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dordezo.keepsolidsmartdns.R

import app.info.AppInfo
import app.adapter.BaseViewHolder
import app.adapter.ItemClickListener

class RecommendViewHolder(
  view: View,
  clickListener: ItemClickListener
) : BaseViewHolder<AppInfo>(view, clickListener) {

  var iconView: ImageView = view.findViewById<ImageView>(R.id.iconIV)

  var titleView: TextView = view.findViewById<TextView>(R.id.titleTV)

  var descView: TextView = view.findViewById<TextView>(R.id.descTV)

  var getButton: TextView = view.findViewById<TextView>(R.id.getTV)

  var installedIcon: ImageView = view.findViewById<ImageView>(R.id.installedIV)

  override fun bind(item: AppInfo?) {
    // A null item leaves the recycled row showing the values from its previous bind.
    item ?: return

    iconView.setImageResource(item.iconRes)

    titleView.setText(item.appName)
    descView.setText(item.appDescription)

    // Any value other than true shows the get button; INVISIBLE keeps both views' space, so the
    // row does not shift.
    when (item.isInstalled) {
      true -> {
        installedIcon.visibility = View.VISIBLE
        getButton.visibility = View.INVISIBLE
      }
      else -> {
        installedIcon.visibility = View.INVISIBLE
        getButton.visibility = View.VISIBLE
      }
    }
  }
}

/*
 * Extension properties for the purchases layout's views, each read doing a new lookup by id. Its
 * noInternetError has the same name and id as the one in the manuals package, so a file importing
 * both must alias one.
 */
package kotlinx.android.synthetic.main.fragment_purchases

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.ui.customview.NoInternetConnectionView
import kotlinx.android.synthetic.SyntheticViews

// Views of layout fragment_purchases, each looked up in the fragment's view
val Fragment.noInternetError get() = SyntheticViews.find<NoInternetConnectionView>(this, R.id.noInternetError)
val Fragment.restoreTV get() = SyntheticViews.find<TextView>(this, R.id.restoreTV)
val Fragment.purchaseItemsLL get() = SyntheticViews.find<LinearLayout>(this, R.id.purchaseItemsLL)

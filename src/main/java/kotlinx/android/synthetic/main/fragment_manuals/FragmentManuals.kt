/*
 * Extension properties for the manuals layout's views, each a fresh lookup in the fragment's view.
 * noInternetError is also declared under the same name for the purchases layout. Both look up the
 * same id, and the import decides which one is used.
 */
package kotlinx.android.synthetic.main.fragment_manuals

import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.ui.customview.NoInternetConnectionView
import kotlinx.android.synthetic.SyntheticViews

// Views of layout fragment_manuals, each looked up in the fragment's view
val Fragment.noInternetError get() = SyntheticViews.find<NoInternetConnectionView>(this, R.id.noInternetError)
val Fragment.recyclerView get() = SyntheticViews.find<RecyclerView>(this, R.id.recyclerView)
val Fragment.howToUseTV get() = SyntheticViews.find<TextView>(this, R.id.howToUseTV)
val Fragment.pbLoading get() = SyntheticViews.find<ProgressBar>(this, R.id.pbLoading)

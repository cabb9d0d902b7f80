/*
 * Extension properties that let any Fragment reach the home layout's views by name. Nothing is
 * cached: every property read runs a new findViewById and returns the declared view type.
 */
package kotlinx.android.synthetic.main.fragment_home

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.ui.customview.BradaZaSwitch
import com.dordezo.keepsolidsmartdns.ui.customview.RoundedCornerLayout
import kotlinx.android.synthetic.SyntheticViews

// Views of layout fragment_home, each looked up in the fragment's view
val Fragment.dnsSwitch get() = SyntheticViews.find<BradaZaSwitch>(this, R.id.dnsSwitch)
/**
 * These resolve by id on whatever fragment they are read from; where that fragment's layout has no
 * such id, the lookup yields null.
 */
val Fragment.purchasesFL get() = SyntheticViews.find<FrameLayout>(this, R.id.purchasesFL)
val Fragment.statusDescriptionTV get() = SyntheticViews.find<TextView>(this, R.id.statusDescriptionTV)
val Fragment.dnsSwitchFocusableView get() = SyntheticViews.find<View>(this, R.id.dnsSwitchFocusableView)
val Fragment.statusTV get() = SyntheticViews.find<TextView>(this, R.id.statusTV)
val Fragment.dnsBlotIV get() = SyntheticViews.find<ImageView>(this, R.id.dnsBlotIV)
val Fragment.choosedDNSIPTV get() = SyntheticViews.find<TextView>(this, R.id.choosedDNSIPTV)
val Fragment.dnsIPsLayout get() = SyntheticViews.find<RoundedCornerLayout>(this, R.id.dnsIPsLayout)

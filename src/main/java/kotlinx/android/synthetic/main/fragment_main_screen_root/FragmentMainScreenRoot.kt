/*
 * Extension properties that give any Fragment the views of the main screen's root layout, each
 * read doing a fresh lookup by id in the fragment's current view. Four names, manuals, home,
 * settings and banner, each come as an ImageView, a focusable view and a shadow view. The tabsLL
 * and bannerFL containers and bannerDotView sit beside them.
 */
package kotlinx.android.synthetic.main.fragment_main_screen_root

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.dordezo.keepsolidsmartdns.R
import kotlinx.android.synthetic.SyntheticViews

// Views of layout fragment_main_screen_root, each looked up in the fragment's view
val Fragment.manualsIV get() = SyntheticViews.find<ImageView>(this, R.id.manualsIV)
/**
 * Reading any of these before onCreateView or after onDestroyView gives null, since the fragment
 * then has no view.
 */
val Fragment.homeIV get() = SyntheticViews.find<ImageView>(this, R.id.homeIV)
val Fragment.settingsIV get() = SyntheticViews.find<ImageView>(this, R.id.settingsIV)
val Fragment.bannerIV get() = SyntheticViews.find<ImageView>(this, R.id.bannerIV)
val Fragment.manualsFocusableView get() = SyntheticViews.find<View>(this, R.id.manualsFocusableView)
val Fragment.homeFocusableView get() = SyntheticViews.find<View>(this, R.id.homeFocusableView)
val Fragment.settingsFocusableView get() = SyntheticViews.find<View>(this, R.id.settingsFocusableView)
val Fragment.bannerFocusableView get() = SyntheticViews.find<View>(this, R.id.bannerFocusableView)
/**
 * The shadow views are typed as plain View, so only View members are reachable through them
 * without a cast.
 */
val Fragment.manualsShadowView get() = SyntheticViews.find<View>(this, R.id.manualsShadowView)
val Fragment.homeShadowView get() = SyntheticViews.find<View>(this, R.id.homeShadowView)
val Fragment.settingsShadowView get() = SyntheticViews.find<View>(this, R.id.settingsShadowView)
val Fragment.bannerShadowView get() = SyntheticViews.find<View>(this, R.id.bannerShadowView)
val Fragment.tabsLL get() = SyntheticViews.find<LinearLayout>(this, R.id.tabsLL)
val Fragment.bannerFL get() = SyntheticViews.find<FrameLayout>(this, R.id.bannerFL)
val Fragment.bannerDotView get() = SyntheticViews.find<View>(this, R.id.bannerDotView)

/*
 * Hosts a tab bar with manuals, home, settings and banner tabs over a child fragment area, and
 * swaps the child screen when a tab is picked. onAttach builds the child NavigationManager, shows
 * home and applies any launch action from the arguments. onViewCreated wires the clicks, paints
 * the tabs and banner, and registers a broadcast receiver that refreshes the banner. currentTab is
 * the shared state: openTab, runLaunchAction and restoreHomeTab write it, and updateTabs reads it
 * to set icons, shadows, tints and the upward focus target. Once the child back stack empties, the
 * bar falls back to HOME.
 */
package com.dordezo.keepsolidsmartdns.scopes.mainscreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment
import app.core.ActivityRunner
import app.core.AppPreferences
import app.core.Logger
import kotlinx.android.synthetic.main.fragment_main_screen_root.*
import app.navigation.NavigationManager
import org.koin.android.ext.android.inject

class MainScreenFragment : BaseFragment() {

    /**
     * Created in onAttach, so any use before onAttach throws UninitializedPropertyAccessException;
     * it drives childFragmentManager, not the activity's stack.
     */
    lateinit var childRouter: NavigationManager

    /**
     * Starts as HOME to match the showHomeFragment call in onAttach; openTab compares against it
     * to skip re-opening the same tab.
     */
    private var currentTab: Tab = Tab.HOME

    /**
     * Lives only between onViewCreated (register) and onDestroyView (unregister), because
     * updateBanner touches views; the refresh is posted to the UI thread since broadcasts may
     * arrive otherwise.
     */
    private val salesBannerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            ActivityRunner.runOnUiThread(activity) {
                updateBanner()
            }
        }
    }

    private val prefs: AppPreferences by inject()

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_screen_root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must be a BaseActivity or this cast throws.
        childRouter = NavigationManager(
                activity as BaseActivity,
                childFragmentManager,
                prefs
        )

        childFragmentManager.addOnBackStackChangedListener {
            restoreHomeTab()
        }

        // Home is pushed first so that any launch action or tab screen sits on top of it and Back
        // can return to it.
        childRouter.showHomeFragment()

        // With no arguments this passes null; with arguments but no key getInt gives 0. Either way
        // runLaunchAction matches nothing and home stays.
        runLaunchAction(arguments?.getInt("LAUNCH_ACTION"))
    }

    override fun onDestroyView() {
        // Unregistered before super so the receiver cannot call updateBanner on views that are
        // being torn down.
        activity?.unregisterReceiver(salesBannerReceiver)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindTabClickListeners()
        // Painted from currentTab, which a launch action in onAttach may already have set to
        // SETTINGS or MANUALS.
        updateTabs()
        updateBanner()

        activity?.registerReceiver(salesBannerReceiver, IntentFilter("SALES_BANNER_UPDATED"))

        if (!prefs.getBoolean("HOW_TO_USE_SHOWED")) {
            // Uses the activity-level router, not childRouter, so the guide opens above the whole
            // tab screen; it is shown whenever the flag is not true.
            getBaseRouter().showHowToUseFragment()
        }
    }

    /**
     * Each tab has an icon and a focusable overlay; the overlay handlers call performClick on the
     * icon, so taps and D-pad selection reach openTab by one path.
     */
    private fun bindTabClickListeners() {
        manualsIV.setOnClickListener(::onManualsClick)
        manualsFocusableView.setOnClickListener(::onManualsFocusClick)
        homeIV.setOnClickListener(::onHomeClick)
        homeFocusableView.setOnClickListener(::onHomeFocusClick)
        settingsIV.setOnClickListener(::onSettingsClick)
        settingsFocusableView.setOnClickListener(::onSettingsFocusClick)
        bannerIV.setOnClickListener(::onBannerClick)
        bannerFocusableView.setOnClickListener(::onBannerFocusClick)
    }

    private fun onManualsClick(v: View) {
        openTab(Tab.MANUALS)
    }

    private fun onManualsFocusClick(v: View) {
        manualsIV.performClick()
    }

    private fun onHomeClick(v: View) {
        openTab(Tab.HOME)
    }

    private fun onHomeFocusClick(v: View) {
        homeIV.performClick()
    }

    private fun onSettingsClick(v: View) {
        openTab(Tab.SETTINGS)
    }

    private fun onSettingsFocusClick(v: View) {
        settingsIV.performClick()
    }

    private fun onBannerClick(v: View) {
        openTab(Tab.BANNER)
    }

    private fun onBannerFocusClick(v: View) {
        bannerIV.performClick()
    }

    /**
     * Runs on every child back stack change but acts only when the stack is empty, meaning every
     * pushed tab screen is gone and home is visible again.
     */
    private fun restoreHomeTab() {
        if (childFragmentManager.backStackEntryCount == 0) {
            currentTab = Tab.HOME
            setTabsBackground(true)
            updateTabs()
        }
    }

    /**
     * Picking the open tab again does nothing. Every branch first calls popBackStackInternal(-1,
     * true); HOME does nothing more, relying on the home screen shown in onAttach lying
     * underneath.
     */
    fun openTab(newTab: Tab) {
        if (currentTab == newTab)
            return

        when (newTab) {
            Tab.HOME -> {
                childRouter.popBackStackInternal(-1, true)
                setTabsBackground(true)
            }
            Tab.MANUALS -> {
                childRouter.popBackStackInternal(-1, true)
                childRouter.showManualsFragment(withoutAnimation = false, ignoreCanOpenNewScreen = false)
                setTabsBackground(false)
            }
            Tab.SETTINGS -> {
                childRouter.popBackStackInternal(-1, true)
                childRouter.showSettingsFragment(withoutAnimation = false, ignoreCanOpenNewScreen = false)
                setTabsBackground(false)
            }
            Tab.BANNER -> {
                childRouter.popBackStackInternal(-1, true)
                childRouter.showSaleBannerFragment()
                setTabsBackground(false)
            }
        }
        // Set after the branch, so it overrides any HOME that restoreHomeTab may have written
        // while popping.
        currentTab = newTab
        updateTabs()
    }


    /**
     * Rounded only while home is open; any pushed tab screen uses the square background.
     */
    private fun setTabsBackground(isRounded: Boolean) {
        if (isRounded) {
            tabsLL.setBackgroundResource(R.drawable.tabs_bg_rounded)
        } else {
            tabsLL.setBackgroundResource(R.drawable.tabs_bg_square)
        }
    }

    /**
     * The banner tab exists only while the stored banner has a non-empty link; otherwise it is
     * hidden and made unfocusable.
     */
    fun updateBanner() {
        val bannerInfo = prefs.getSalesBannerInfo()

        if (bannerInfo.link.isNullOrEmpty()) {
            bannerFL.visibility = View.GONE
            bannerFL.isFocusable = false
            // 0 clears the explicit right target so D-pad right from settings cannot land on the
            // hidden banner.
            settingsFocusableView.nextFocusRightId = 0
            return
        }

        bannerFL.visibility = View.VISIBLE
        bannerFL.isFocusable = true

        // The dot is hidden once the current offer has been viewed
        bannerDotView.visibility = View.GONE.takeIf {
            // Example: viewed id 5 and banner id 5 give GONE; a new banner with id 6 makes takeIf
            // return null, so the dot shows.
            prefs.getInt("OFFER_BANNER_VIEWED") == bannerInfo.id
        } ?: View.VISIBLE

        settingsFocusableView.nextFocusRightId = R.id.bannerFocusableView
    }

    /**
     * First resets all four tabs to neutral (active icon, no background, no tint, hidden shadow),
     * then highlights currentTab and tints the other three with tab_normal_color.
     */
    private fun updateTabs() {
        manualsIV.setImageResource(R.drawable.ic_manuals_active)
        homeIV.setImageResource(R.drawable.ic_home_active)
        settingsIV.setImageResource(R.drawable.ic_settings_active)
        bannerIV.setImageResource(R.drawable.ic_banner_active)

        manualsIV.setBackgroundResource(0)
        homeIV.setBackgroundResource(0)
        settingsIV.setBackgroundResource(0)
        bannerIV.setBackgroundResource(0)

        manualsIV.clearColorFilter()
        homeIV.clearColorFilter()
        settingsIV.clearColorFilter()
        bannerIV.clearColorFilter()

        manualsShadowView.visibility = View.INVISIBLE
        homeShadowView.visibility = View.INVISIBLE
        settingsShadowView.visibility = View.INVISIBLE
        bannerShadowView.visibility = View.INVISIBLE

        when (currentTab) {
            Tab.MANUALS -> {
                manualsIV.setBackgroundResource(R.drawable.tab_bg)
                manualsShadowView.visibility = View.VISIBLE

                // Each tab sends D-pad up into the open screen: howToUseTV for manuals, dnsSwitch
                // for home, supportRL for settings, webView for banner.
                manualsFocusableView.nextFocusUpId = R.id.howToUseTV
                homeFocusableView.nextFocusUpId = R.id.howToUseTV
                settingsFocusableView.nextFocusUpId = R.id.howToUseTV
                bannerFocusableView.nextFocusUpId = R.id.howToUseTV

                // Guards requireActivity, which throws when detached; without an activity the tint
                // step is skipped.
                activity?.let {
                    homeIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                    settingsIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                    bannerIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                }
            }
            Tab.HOME -> {
                homeIV.setBackgroundResource(R.drawable.tab_bg)
                homeShadowView.visibility = View.VISIBLE

                manualsFocusableView.nextFocusUpId = R.id.dnsSwitch
                homeFocusableView.nextFocusUpId = R.id.dnsSwitch
                settingsFocusableView.nextFocusUpId = R.id.dnsSwitch
                bannerFocusableView.nextFocusUpId = R.id.dnsSwitch

                activity?.let {
                    manualsIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                    settingsIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                    bannerIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                }
            }
            Tab.SETTINGS -> {
                settingsIV.setBackgroundResource(R.drawable.tab_bg)
                settingsShadowView.visibility = View.VISIBLE

                manualsFocusableView.nextFocusUpId = R.id.supportRL
                homeFocusableView.nextFocusUpId = R.id.supportRL
                settingsFocusableView.nextFocusUpId = R.id.supportRL
                bannerFocusableView.nextFocusUpId = R.id.supportRL

                activity?.let {
                    manualsIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                    homeIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                    bannerIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                }
            }
            Tab.BANNER -> {
                bannerIV.setBackgroundResource(R.drawable.tab_bg)
                bannerShadowView.visibility = View.VISIBLE

                manualsFocusableView.nextFocusUpId = R.id.webView
                homeFocusableView.nextFocusUpId = R.id.webView
                settingsFocusableView.nextFocusUpId = R.id.webView
                bannerFocusableView.nextFocusUpId = R.id.webView

                activity?.let {
                    manualsIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                    homeIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                    settingsIV.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tab_normal_color), PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    /**
     * 1 opens settings and 2 opens manuals; any other value, null included, leaves home.
     */
    fun runLaunchAction(launchAction: Int?) {
        Logger.debug(LOG_TAG, "runLaunchAction launchAction=$launchAction")

        when (launchAction) {
            // Unlike openTab, the launch path ignores the tap lock that showing home has just set.
            // The screen goes on the back stack, so Back returns to home and the back stack
            // listener restores the home tab.
            1 -> {
                childRouter.showSettingsFragment(withoutAnimation = true, ignoreCanOpenNewScreen = true)
                // Set directly rather than via openTab, so nothing is popped and openTab's early
                // return is not hit.
                currentTab = Tab.SETTINGS
                // Called from onAttach before the tab views exist, so the repaint is handed to
                // addRunAtResume instead of running here.
                addRunAtResume {
                    onSettingsLaunched()
                }
            }
            2 -> {
                childRouter.showManualsFragment(withoutAnimation = true, ignoreCanOpenNewScreen = true)
                currentTab = Tab.MANUALS
                addRunAtResume {
                    onManualsLaunched()
                }
            }
        }
    }

    /**
     * Both launch callbacks switch to the square bar and repaint from currentTab, set earlier by
     * runLaunchAction.
     */
    private fun onManualsLaunched() {
        setTabsBackground(false)
        updateTabs()
    }

    private fun onSettingsLaunched() {
        setTabsBackground(false)
        updateTabs()
    }

    /**
     * Values held by currentTab; each one maps to a child screen in openTab and to one icon,
     * shadow and focus target in updateTabs.
     */
    enum class Tab {
        HOME,
        MANUALS,
        SETTINGS,
        BANNER
    }
}

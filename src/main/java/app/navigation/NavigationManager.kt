/*
 * Drives screen navigation for one activity: each show method builds a fragment, optionally fills
 * its argument bundle, and replaces whatever sits in R.id.fragmentContainer, most of them also
 * pushing a back stack entry named with the fragment's fragmentTag. Most show and open methods
 * first pass through canOpenNewScreen, which shares the navigationLocked flag with lockNavigation
 * and handleDeepLink, so only the first of several calls within the delay window opens a screen.
 * External destinations go through openUri, which falls back to a Custom Tab and then to an in-app
 * web view fragment. handleDeepLink maps link strings onto these methods, and the companion
 * extracts, resolves and clears links carried by an Intent.
 */
package app.navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.keepsolidsmartdns.MainActivity
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import com.dordezo.keepsolidsmartdns.scopes.about.AboutFragment
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment
import com.dordezo.keepsolidsmartdns.scopes.howtouse.HowToUseFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.MainScreenFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.home.HomeFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.manuals.ManualsFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.salebanner.SaleBannerFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.settings.SettingsFragment
import com.dordezo.keepsolidsmartdns.scopes.managemyip.ManageMyIPFragment
import com.dordezo.keepsolidsmartdns.scopes.purchases.PurchasesFragment
import com.dordezo.keepsolidsmartdns.scopes.splash.SplashFragment
import com.dordezo.keepsolidsmartdns.scopes.upgradetomd.UpgradeToMdFragment
import com.dordezo.keepsolidsmartdns.scopes.webview.WebViewFragment
import com.dordezo.keepsolidsmartdns.scopes.werecommend.WeRecommendFragment
import com.dordezo.sdk.emaui.api.EMAHelper
import com.dordezo.sdk.emaui.api.EmaIntentBuilder
import app.core.AppPreferences
import app.core.Logger
import androidx.browser.customtabs.CustomTabsIntent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.core.component.KoinComponent
import zendesk.support.guide.HelpCenterActivity

/**
 * Takes the activity whose saved-state check guards back stack pops, and the FragmentManager that
 * every transaction here is built on.
 */
class NavigationManager(
    private val baseActivity: BaseActivity,
    private val fragmentManager: FragmentManager,
    private val preferencesManager: AppPreferences
) : KoinComponent {

    private val logTag = NavigationManager::class.java.simpleName
    /**
     * Set while a screen was opened recently; canOpenNewScreen refuses while it is true, and the
     * delayed callback posted by lockNavigation clears it.
     */
    private var navigationLocked = false
    /**
     * Length of the lock window in milliseconds, passed to Handler.postDelayed.
     */
    private val navigationDelay = 500L
    private var popping = false

    /**
     * Passed to setCustomAnimations in enter, exit, popEnter, popExit order: the new screen slides
     * up while the old one fades out, and on Back the previous screen fades in while the popped
     * one slides down.
     */
    private val animations = arrayOf(
        R.anim.slide_in_up,
        R.anim.alpha_out,
        R.anim.alpha_in,
        R.anim.slide_out_down
    )

    /**
     * Finds the visible fragment of the given type in two passes. It first checks the fragment
     * whose tag equals the name of the top back stack entry. If that is absent or of another type,
     * it scans the manager's fragments list from last to first, so the most recently added match
     * wins. It returns null when neither pass matches, which includes an empty manager.
     */
    fun <T> getCurrentFragment(clazz: Class<T>): T? {
        if (fragmentManager.backStackEntryCount > 0) {
            val entry = fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1)
            val fragment = fragmentManager.findFragmentByTag(entry.name)
            if (clazz.isInstance(fragment)) {
                Logger.warning(logTag, "getCurrentFragment $fragment")
                return clazz.cast(fragment)
            }
        }
        var index = fragmentManager.fragments.size - 1
        while (index >= 0) {
            // The post-decrement reads fragments[index] before moving down, so with three
            // fragments the loop checks indices 2, 1 and 0, then stops.
            val fragment = fragmentManager.fragments[index--]
            if (clazz.isInstance(fragment)) {
                Logger.warning(logTag, "getCurrentFragment $fragment")
                return clazz.cast(fragment)
            }
        }
        Logger.warning(logTag, "getCurrentFragment null")
        return null
    }

    fun getCurrentBaseFragment(): BaseFragment? {
        return getCurrentFragment(BaseFragment::class.java)
    }

    /**
     * True only when a current BaseFragment exists and its fragmentTag equals tag; with no current
     * fragment the result is false even for a null tag.
     */
    fun isLastFragmentSame(tag: String?): Boolean {
        val currentFragment = getCurrentBaseFragment()
        if (currentFragment != null) Logger.warning(logTag, "lastFragmentSame tag = $tag currentFragment = ${currentFragment.fragmentTag}")
        return currentFragment != null && currentFragment.fragmentTag == tag
    }

    fun hasFragments(): Boolean {
        return !fragmentManager.fragments.isNullOrEmpty()
    }

    fun hasBackStackEntries(): Boolean {
        return fragmentManager.backStackEntryCount > 0
    }

    /**
     * Pops entriesCount entries as queued operations, and any value of zero or less clears the
     * whole stack. The returned flag reflects the count at the moment of return, so queued or
     * postponed pops may not be reflected in it yet.
     */
    fun popBackStack(entriesCount: Int): Boolean {
        return popBackStackInternal(entriesCount, false)
    }

    fun popBackStackInternal(entriesCount: Int, isImmediate: Boolean): Boolean {
        Logger.warning(logTag, "popBackStack $entriesCount")
        popping = true
        if (entriesCount > 0) {
            // While the activity state is saved, FragmentManager rejects state-changing
            // operations, so the same call is handed to baseActivity.postPending as a retry
            // instead.
            if (baseActivity.isStateSaved()) {
                baseActivity.postPending {
                    popBackStackInternal(entriesCount, isImmediate)
                }
            } else {
                // Each iteration rechecks the stack. For immediate pops the count drops each time,
                // so asking for 5 with 2 entries pops 2. Queued pops do not change the count until
                // they execute, so the check does not limit them.
                for (i in 0 until entriesCount) {
                    if (hasBackStackEntries()) {
                        if (isImmediate) {
                            fragmentManager.popBackStackImmediate()
                        } else {
                            fragmentManager.popBackStack()
                        }
                    }
                }
            }
        } else {
            if (baseActivity.isStateSaved()) {
                baseActivity.postPending {
                    popBackStackInternal(entriesCount, isImmediate)
                }
            } else {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry down to the root;
                // this branch uses the queued pop whatever isImmediate is.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
        popping = false
        return hasBackStackEntries()
    }

    /**
     * Empties the back stack, then removes every remaining fragment in one transaction.
     * commitAllowingStateLoss lets the removal go through even after state is saved, where commit
     * would throw.
     */
    fun clearAllFragments() {
        popBackStackInternal(-1, true)

        val transaction: FragmentTransaction = fragmentManager.beginTransaction()

        for (fragment in fragmentManager.fragments) {
            if (fragment != null) transaction.remove(fragment)
        }

        transaction.commitAllowingStateLoss()
    }

    /**
     * Relaunches MainActivity as a fresh task: CLEAR_TASK together with NEW_TASK discards the
     * task's existing activities, and the passed activity is finished as well. A null activity
     * does nothing.
     */
    fun restartMainActivity(activity: Activity?, openSettings: Boolean) {
        Logger.debug(logTag, "restartMainActivity")
        if (activity == null) return
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (openSettings) {
            // Launch action 1 is the same value that handleDeepLink passes to
            // showMainScreenFragment for the settings link.
            intent.putExtra("LAUNCH_ACTION", 1)
        }
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Pushes the about screen with the slide animations, unless the navigation lock is held.
     */
    fun showAboutFragment() {
        if (!canOpenNewScreen()) return
        val fragment = AboutFragment()
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(fragment.fragmentTag)
        transaction.commit()
    }

    /**
     * Opens the help center activity directly; it touches neither the fragment stack nor the lock.
     */
    fun showHelpCenter(activity: Activity) {
        HelpCenterActivity.builder().show(activity)
    }

    /**
     * Starts the EMA flow from the given fragment with guest login disabled and log-out requested.
     * The email is prefilled only when it is non-empty, and a null fragment returns after logging.
     */
    fun showEma(fragment: Fragment?, email: String?) {
        Logger.warning(logTag, "showEMA activity=" + fragment + " email=" + email)
        if (fragment == null) return
        val emaIntentBuilder: EmaIntentBuilder = EMAHelper.getIntentBuilder().setGuestLoginAvailable(false)
        if (!email.isNullOrEmpty()) {
            emaIntentBuilder.setEmailInputValue(email)
        }
        emaIntentBuilder.setNeedToLogOut()
        emaIntentBuilder.startEma(fragment)
    }

    /**
     * Replaces the container content without a back stack entry, so this transaction adds nothing
     * for Back to return through.
     */
    fun showHomeFragment() {
        Logger.debug(logTag, "showHomeFragment")
        if (!canOpenNewScreen()) return
        val fragment = HomeFragment()
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }

    /**
     * Unlike the other pushed screens, this one skips canOpenNewScreen and animations, so repeated
     * calls each push a new entry.
     */
    fun showHowToUseFragment() {
        val fragment = HowToUseFragment()
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(fragment.fragmentTag)
        transaction.commit()
    }

    /**
     * Reuses the main screen when it is already current: the launch action runs on it directly and
     * no transaction is made. Otherwise a fresh instance is placed in the container without a back
     * stack entry. When a launch action is given, it goes into the fragment's arguments under
     * LAUNCH_ACTION.
     */
    fun showMainScreenFragment(launchAction: Int? = null) {
        Logger.debug(logTag, "showMainScreenFragment launchAction=$launchAction")
        if (!canOpenNewScreen()) return
        val fragment = MainScreenFragment()
        val bundle = Bundle()
        if (launchAction != null) bundle.putInt("LAUNCH_ACTION", launchAction)
        fragment.arguments = bundle
        if (isLastFragmentSame(fragment.fragmentTag)) {
            if (launchAction != null) (getCurrentBaseFragment() as MainScreenFragment).runLaunchAction(launchAction)
            return
        }
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }

    fun showManageMyIpFragment() {
        if (!canOpenNewScreen()) return
        val fragment = ManageMyIPFragment()
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(fragment.fragmentTag)
        transaction.commit()
    }

    /**
     * ignoreCanOpenNewScreen bypasses the lock entirely, so the call neither checks nor sets it.
     * withoutAnimation drops all four animations, including the ones played on Back.
     */
    fun showManualsFragment(withoutAnimation: Boolean, ignoreCanOpenNewScreen: Boolean) {
        if (!ignoreCanOpenNewScreen && !canOpenNewScreen()) return
        val fragment = ManualsFragment()
        val transaction = fragmentManager.beginTransaction()
        if (!withoutAnimation) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
        }
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(fragment.fragmentTag)
        transaction.commit()
    }

    fun showPurchasesFragment(bundleId: String? = null) {
        // The analytics event is sent before the lock check, so it fires even when the screen is
        // then not opened.
        KSDNSApplication.getInstance().firebaseAnalyticsHelper.sendEvent("purchase_screen_opened")
        if (!canOpenNewScreen()) return
        val fragment = PurchasesFragment()
        val bundle = Bundle()
        // bundleId is stored under bundle_id and may be null.
        bundle.putString("bundle_id", bundleId)
        fragment.arguments = bundle
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(fragment.fragmentTag)
        transaction.commit()
    }

    /**
     * Opens the store listing through an ACTION_VIEW intent. If no activity can handle it, a
     * breadcrumb and the exception go to Crashlytics instead of a crash.
     */
    fun openRateUsStore(context: Context) {
        if (!canOpenNewScreen()) return
        val intentGPlay = Intent(Intent.ACTION_VIEW)
        intentGPlay.data = Uri.parse("https://play.google.com/store/apps/details?id=com.dordezo.keepsolidsmartdns")
        try {
            context.startActivity(intentGPlay)
        } catch (e: ActivityNotFoundException) {
            FirebaseCrashlytics.getInstance().log("showRateUsStore")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun showSaleBannerFragment() {
        if (!canOpenNewScreen()) return
        val fragment = SaleBannerFragment()
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(fragment.fragmentTag)
        transaction.commit()
    }

    /**
     * withoutAnimation zeroes only the enter and exit animations. The screen appears instantly but
     * still slides down on Back, unlike showManualsFragment, which drops all four.
     */
    fun showSettingsFragment(withoutAnimation: Boolean, ignoreCanOpenNewScreen: Boolean) {
        if (!ignoreCanOpenNewScreen && !canOpenNewScreen()) return
        val fragment = SettingsFragment()
        val transaction = fragmentManager.beginTransaction()
        if (withoutAnimation) {
            transaction.setCustomAnimations(0, 0, animations[2], animations[3])
        } else {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
        }
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(fragment.fragmentTag)
        transaction.commit()
    }

    /**
     * Queues a pop of the whole back stack, then shows the splash screen without a back stack
     * entry; it ignores the navigation lock.
     */
    fun showSplashFragment() {
        Logger.debug(logTag, "showSplashFragment")
        popBackStack(-1)
        val fragment = SplashFragment()
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }

    /**
     * Passes both purchase ids and the upgrade-only flag as arguments. As with purchases, the
     * analytics event is sent before the lock check.
     */
    fun showUpgradeToMdFragment(purchaseId: String, purchaseMdID: String, onlyUpgradeAvailable: Boolean = false) {
        KSDNSApplication.getInstance().firebaseAnalyticsHelper.sendEvent("Purchases_upgrade_MD")
        if (!canOpenNewScreen()) return
        val fragment = UpgradeToMdFragment()
        val bundle = Bundle()
        bundle.putString("BUNDLE_PURCHASE", purchaseId)
        bundle.putString("BUNDLE_PURCHASE_MD", purchaseMdID)
        bundle.putBoolean("BUNDLE_ONLY_UPGRADE_AVAILABLE", onlyUpgradeAvailable)
        fragment.arguments = bundle
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(fragment.fragmentTag)
        transaction.commit()
    }

    /**
     * Hands the URI to any app that can view it. It falls back to openWebView only when no handler
     * exists and the string starts with http, a test that also covers https. Other schemes are
     * dropped after the stack trace is printed.
     */
    fun openUri(uri: Uri, title: String? = null) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            baseActivity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            if (uri.toString().startsWith("http")) {
                openWebView(title, uri.toString())
            }
        }
    }

    fun showWeRecommendFragment() {
        if (!canOpenNewScreen()) return
        val fragment = WeRecommendFragment()
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(fragment.fragmentTag)
        transaction.commit()
    }

    /**
     * Tries a Custom Tab that follows the system color scheme. On any exception it records the
     * error and, if the lock allows, pushes WebViewFragment with url and title as arguments.
     */
    fun openWebView(title: String?, url: String) {
        val customTabsIntent = CustomTabsIntent.Builder()
        customTabsIntent.setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM)
        try {
            customTabsIntent.build().launchUrl(baseActivity, Uri.parse(url))
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // The lock is checked only on this fallback path, so the Custom Tab launch itself is
            // never blocked by it.
            if (!canOpenNewScreen()) return
            val fragment = WebViewFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("title", title)
            fragment.arguments = bundle
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
            transaction.replace(R.id.fragmentContainer, fragment)
            transaction.addToBackStack(fragment.fragmentTag)
            transaction.commit()
        }
    }

    // Blocks opening further screens for navigationDelay ms to ignore repeated taps
    fun lockNavigation() {
        navigationLocked = true
        // The Handler runs on the application's main looper, so the flag is cleared on the main
        // thread once the delay passes.
        Handler(KSDNSApplication.getInstance().mainLooper).postDelayed({
            navigationLocked = false
        }, navigationDelay)
    }

    /**
     * Checks and sets the lock in one call: a true result also starts a new lock window. Two taps
     * 100 ms apart open one screen, and a third tap at 600 ms opens another.
     */
    fun canOpenNewScreen(): Boolean {
        if (navigationLocked) return false
        lockNavigation()
        return true
    }

    /**
     * Routes a link string to a screen or an external app. The lock is cleared first so that a
     * link arriving just after a tap is not swallowed. Null, empty and # links are ignored. Links
     * in the app's own scheme are matched by case-insensitive prefix in the order listed, and
     * unmatched ones do nothing. Links of any other scheme go to openUri.
     */
    fun handleDeepLink(activity: Activity, url: String?, userInfo : KSAccountUserInfo?, openFromPush: Boolean = true) {
        Logger.warning(logTag, "deepLink url=" + url)
        navigationLocked = false
        if (url.isNullOrEmpty() || url == "#" ) return

        when {
            url.startsWith("http", ignoreCase = true) -> {
                openUri(Uri.parse(url))
            }
            url.startsWith("bradaza://", ignoreCase = true) -> {
                when {
                    url.startsWith("bradaza://office", ignoreCase = true) -> {
                        if (openFromPush) KSDNSApplication.getInstance().firebaseAnalyticsHelper.sendEvent("bradaza_office")
                        // Everything after the office prefix is the path. For a link ending in
                        // office/billing it is /billing, which is padded to /billing/ and put in
                        // place of /auth/ in the account's autologin URL.
                        val path = url.removeRange(0, "bradaza://office".length)
                        val autologinUrl = if (path.isEmpty()) {
                            userInfo?.autologinUrl
                        } else {
                            val builder = StringBuilder()
                            if (!path.startsWith("/")) builder.append("/")
                            builder.append(path)
                            if (!path.endsWith("/")) builder.append("/")
                            userInfo?.autologinUrl?.replace("/auth/", builder.toString())
                        }
                        // An empty path uses the autologin URL unchanged, and a missing user or
                        // URL falls back to a fixed address.
                        openUri(Uri.parse(autologinUrl ?: "https://my.vendor.example/"))
                    }
                    url.startsWith("bradaza://site", ignoreCase = true) -> {
                        if (openFromPush) KSDNSApplication.getInstance().firebaseAnalyticsHelper.sendEvent("bradaza_site")
                        val path = url.removeRange(0, "bradaza://site".length)
                        // The remaining path is appended as is to a fixed site address.
                        openUri(Uri.parse("https://www.vendor.example/bradaza$path"))
                    }
                    url.startsWith("bradaza://app_market", ignoreCase = true) -> {
                        openRateUsStore(activity)
                    }
                    url.startsWith("bradaza://openlink/", ignoreCase = true) -> {
                        // Strips the openlink prefix and opens what follows as its own URI.
                        openUri(Uri.parse(url.replace("bradaza://openlink/", "")))
                    }
                    url.startsWith("bradaza://app/purchases", ignoreCase = true) -> {
                        // The bundleId query parameter, possibly null, is forwarded as the
                        // purchases screen's bundle_id argument.
                        showPurchasesFragment(Uri.parse(url).getQueryParameter("bundleId"))
                    }
                    url.startsWith("bradaza://app/settings", ignoreCase = true) -> {
                        // Settings and manuals open as launch actions 1 and 2 on the main screen
                        // rather than being pushed directly.
                        showMainScreenFragment(1)
                    }
                    url.startsWith("bradaza://app/about", ignoreCase = true) -> {
                        showAboutFragment()
                    }
                    url.startsWith("bradaza://app/manuals", ignoreCase = true) -> {
                        showMainScreenFragment(2)
                    }
                    url.startsWith("bradaza://app/managemyip", ignoreCase = true) -> {
                        // The stack is emptied first, so this screen is pushed onto an otherwise
                        // empty back stack.
                        popBackStack(-1)
                        showManageMyIpFragment()
                    }
                }
            }
            else -> {
                openUri(Uri.parse(url))
            }
        }
    }

    companion object {
        private val className = NavigationManager::class.java.simpleName

        /**
         * Prefers the intent's data URI. When that is empty, it uses the target extra through
         * resolveDeepLink, passing the bundleId extra. With neither data nor target, it returns
         * the null or empty data string, so a bundleId extra alone yields nothing here.
         */
        fun getDeepLink(intent: Intent?): String? {
            return if (intent == null) {
                null
            } else intent.data?.toString()
                .takeIf { !it.isNullOrEmpty() }
                ?: intent.getStringExtra("target").let { target ->
                    if (target.isNullOrEmpty()) intent.data?.toString()
                    else resolveDeepLink(target, intent.getStringExtra("bundleId"))
                }
        }

        /**
         * Returns target as is when it already uses the app's scheme. Otherwise a non-empty
         * bundleId becomes a purchases link: bundleId x gives the purchases link ending in
         * ?bundleId=x. Anything else yields null.
         */
        fun resolveDeepLink(target: String?, bundleId: String?): String? {
            return when {
                !target.isNullOrEmpty() && target.startsWith("bradaza://") -> target
                !bundleId.isNullOrEmpty() -> "bradaza://app/purchases?bundleId=$bundleId"
                else -> null
            }
        }

        /**
         * Strips the data and the extras that getDeepLink and restartMainActivity use, so
         * getDeepLink on the same intent afterwards returns null. The same instance is modified
         * and returned.
         */
        fun clearDeepLink(intent: Intent?): Intent? {
            Logger.debug(className, "clearDeepLinkInIntent")
            val resultIntent = intent ?: return null
            resultIntent.data = null
            resultIntent.removeExtra("target")
            resultIntent.removeExtra("bundleId")
            resultIntent.removeExtra("LAUNCH_ACTION")
            return resultIntent
        }

        /**
         * Sends plain text through the system chooser titled with the app name. An empty subject
         * is left out, and a null context does nothing.
         */
        fun shareText(context: Context?, subject: String, text: String) {
            if (context == null) return
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            if (subject.isNotEmpty()) intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.APP_NAME)))
        }
    }
}

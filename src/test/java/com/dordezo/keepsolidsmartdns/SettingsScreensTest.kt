/*
 * Tests the About and We-recommend screens reached from the settings tab. openFromSettings opens
 * the settings tab through openTab, clicks one row, idles 600 ms and returns the view of whatever
 * screen is then showing; both tests rely on it. The About test reaches its screen twice, first by
 * a view intent on the app's own scheme and then from settings, and expects the same version text
 * both times. The recommend test registers a launchable package with Robolectric's package manager
 * before the list loads, so exactly one of the three rows counts as installed.
 */
package com.dordezo.keepsolidsmartdns

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppPreferences
import com.dordezo.keepsolidsmartdns.scopes.about.AboutFragment
import com.dordezo.keepsolidsmartdns.scopes.werecommend.WeRecommendFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SettingsScreensTest : AppTest() {

    /**
     * Extension on the activity. screen()!! and requireView throw if no screen with a view is
     * showing after the 600 ms idle, so a row that opens nothing fails here instead of at the
     * later assertions.
     */
    private fun MainActivity.openFromSettings(rowId: Int): View {
        openTab(this, R.id.settingsIV).requireView().findViewById<View>(rowId).performClick()
        idle(600)
        return screen()!!.requireView()
    }

    @Test
    fun aboutShowsVersionFromDeepLinkAndFromSettings() {
        // The flag is stored before startApp so the launch already reads it; the splash and
        // sign-in tests set it the same way before they expect Home.
        AppPreferences().putBoolean("HOW_TO_USE_SHOWED", true)
        val activity = startApp(Intent(Intent.ACTION_VIEW, Uri.parse("bradaza://app/about")))
        waitUntil("about") { activity.screen() is AboutFragment }
        // The label string and the version are joined with no separator, for example label +
        // "1.16.3 (113)", so the text view must carry exactly that concatenation.
        val version = activity.getString(R.string.S_APP_VERSION_LABEL) + "1.16.3 (113)"
        assertEquals(version, activity.screen()!!.requireView().findViewById<TextView>(R.id.appVersionTV).text.toString())
        // Going back returns to the main screen, where openTab can find the settings tab again.
        activity.onBackPressed()
        idle(600)
        val about = activity.openFromSettings(R.id.aboutRL)
        assertEquals(version, about.findViewById<TextView>(R.id.appVersionTV).text.toString())
    }

    @Test
    fun weRecommendMarksInstalledAppsOpensThemAndStoreLinkForOthers() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val installed = "com.dordezo.passwarden"
        // The package gets both a PackageInfo and an ApplicationInfo under the same name, so the
        // package manager reports it as installed.
        pm.installPackage(PackageInfo().apply { packageName = installed; applicationInfo = ApplicationInfo().apply { packageName = installed } })
        val launcher = ComponentName(installed, "$installed.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val activity = mainScreen()
        val list = activity.openFromSettings(R.id.weRecommendRL) as RecyclerView
        assertTrue(activity.screen() is WeRecommendFragment)
        waitUntil("apps listed") { list.childCount == 3 }
        fun shown(row: Int, id: Int) = list.getChildAt(row).findViewById<View>(id).visibility == View.VISIBLE
        // The "get" label shows on rows 0 and 2 and is hidden on row 1, the installed package's
        // row, which instead shows its installed mark.
        assertEquals(listOf(true, false, true), (0..2).map { shown(it, R.id.getTV) })
        assertTrue(shown(1, R.id.installedIV))
        list.getChildAt(1).performClick()
        assertEquals(installed, shadowOf(activity).nextStartedActivity.component?.packageName)
        // Row 0 is not installed, so its click starts a view intent for the package's store page
        // instead of launching it.
        list.getChildAt(0).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.simplexsolutionsinc.vpn_unlimited",
            shadowOf(activity).nextStartedActivity.dataString)
    }
}

/*
 * One test walks the settings tab. The support row starts Zendesk's help center activity, and the
 * auto-send-IP switch writes AUTO_SEND_IP to AppPreferences. The night-mode switch finishes the
 * activity instead of recreating it, so the test starts the intent it queued. It then expects the
 * restarted app to open straight on the settings tab with night UI mode and a dark main-screen
 * background.
 */
package com.dordezo.keepsolidsmartdns

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import app.core.AppPreferences
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.MainScreenFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import zendesk.support.guide.HelpCenterActivity

class SettingsTest : AppTest() {

    @Test
    fun helpCenterOpensAutoSendIpStoredNightModeRestartsIntoSettingsAtNight() {
        val activity = mainScreen()
        val settings = openTab(activity, R.id.settingsIV).requireView()
        settings.findViewById<View>(R.id.supportRL).performClick()
        assertEquals(HelpCenterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        settings.findViewById<View>(R.id.autoSendIpSwitch).performClick()
        assertTrue(AppPreferences().getBoolean("AUTO_SEND_IP"))

        // The cast to MainScreenFragment and ColorDrawable throws if another screen shows or the
        // background is not a plain color, so the lambda also checks the screen type.
        val background = { a: MainActivity -> ((a.screen() as MainScreenFragment).requireView().background as ColorDrawable).color }
        assertEquals(Color.WHITE, background(activity))
        settings.findViewById<View>(R.id.nightModeSwitch).performClick()
        assertTrue(activity.isFinishing)
        // The finishing activity's next started intent is the restart; startApp builds a new
        // MainActivity from it.
        val restarted = startApp(shadowOf(activity).nextStartedActivity)
        waitUntil("settings") {
            (restarted.screen() as? MainScreenFragment)?.childFragmentManager
                ?.findFragmentById(R.id.fragmentContainer) is SettingsFragment
        }
        // The mask keeps only the night bits of uiMode, so other configuration flags do not affect
        // the comparison.
        val uiMode = restarted.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        assertEquals(Configuration.UI_MODE_NIGHT_YES, uiMode)
        // A luminance under 0.1 accepts any near-black color rather than one exact value.
        assertTrue(Color.luminance(background(restarted)) < 0.1f)
    }
}

/*
 * Checks which screen MainActivity shows right after it starts.
 */
package com.dordezo.keepsolidsmartdns

import android.view.View
import com.dordezo.keepsolidsmartdns.scopes.splash.SplashFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AppStartTest : AppTest() {

    @Test
    fun appStartsOnTheSplashScreen() {
        // Only create and start run, so this checks the screen before resume; startApp would run
        // the full setup instead.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().get()
        val screen = activity.screen()
        assertTrue("shown: $screen", screen is SplashFragment)
        assertEquals(View.VISIBLE, screen!!.requireView().findViewById<View>(R.id.dnsSwitch).visibility)
    }
}

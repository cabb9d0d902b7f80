package com.dordezo.keepsolidsmartdns

import android.view.View
import com.dordezo.keepsolidsmartdns.scopes.splash.SplashFragment
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTest() {

    @Test
    fun appStartsOnTheSplashScreen() {
        val screen = startApp().screen()
        assertTrue("shown: $screen", screen is SplashFragment)
        assertTrue(screen!!.requireView().findViewById<View>(R.id.dnsSwitch).isShown)
    }
}

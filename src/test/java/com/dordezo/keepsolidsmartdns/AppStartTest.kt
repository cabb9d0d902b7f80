package com.dordezo.keepsolidsmartdns

import com.dordezo.keepsolidsmartdns.scopes.splash.SplashFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsOnTheSplashScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        assertTrue("shown: $screen", screen is SplashFragment)
        assertTrue(screen!!.requireView().findViewById<android.view.View>(R.id.dnsSwitch).isShown)
    }
}

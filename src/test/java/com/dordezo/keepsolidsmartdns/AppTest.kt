package com.dordezo.keepsolidsmartdns

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.collection.ArraySet
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBroadcastReceiver
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.server.StandInServer
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the app's tests: the server stand-in on a loopback port, the app started from
 * MainActivity as Android starts it, and waiting for work done on background threads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppTest.ShadowUnregisteredReceiver::class])
abstract class AppTest {

    /**
     * Android drops a broadcast still queued for a receiver that was unregistered before it ran,
     * while Robolectric delivers it: this keeps Android's rule for the receivers the app registers.
     */
    @Implements(BroadcastReceiver::class)
    class ShadowUnregisteredReceiver : ShadowBroadcastReceiver() {
        @RealObject
        lateinit var real: BroadcastReceiver

        override fun onReceive(context: Context, intent: Intent, abort: AtomicBoolean) {
            val app = RuntimeEnvironment.getApplication()
            if (shadowOf(app).registeredReceivers.any { it.broadcastReceiver === real } ||
                app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_RECEIVERS)
                    .receivers.orEmpty().any { it.name == real.javaClass.name }) {
                super.onReceive(context, intent, abort)
            }
        }
    }

    val server: StandInServer get() = sharedServer

    @Before
    fun startServer() {
        server.setUnreachable(false)
        // LocalBroadcastManager is one instance per JVM: earlier tests' screens stay registered in it.
        ReflectionHelpers.setStaticField(LocalBroadcastManager::class.java, "mInstance", null)
    }

    @After
    fun stopApp() {
        stopKoin()
        // AppCompat keeps the night mode and every activity it has seen in statics: a later test's
        // night mode change must not recreate this test's activities.
        ReflectionHelpers.setStaticField(AppCompatDelegate::class.java, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        ReflectionHelpers.getStaticField<ArraySet<*>>(AppCompatDelegate::class.java, "sActivityDelegates").clear()
    }

    fun startApp(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /** Runs the main looper (and so the app's timers) for the given time. */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets background threads and the main looper run until the condition holds. */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
            idle(100)
        }
    }

    companion object {
        /**
         * One server for all tests, never stopped: work a test left on a background thread still
         * finds it, and the app never falls back to its URL rotator.
         */
        private val sharedServer: StandInServer by lazy { StandInServer.start() }
    }

    fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
}

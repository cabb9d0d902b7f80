/*
 * Tests for the Manuals tab. The tab lists three manuals from the test server and opens a tapped
 * manual's link with a view intent. A failed load shows the no-internet view, which can reload the
 * list. How to use shares its steps through a chooser. When no activity can handle the link, the
 * manual opens in an in-app WebView instead. The two top-level helpers start the app on its main
 * screen and switch tabs, and they are internal so other tests in this module can call them too.
 */
package com.dordezo.keepsolidsmartdns

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.core.AppPreferences
import com.dordezo.keepsolidsmartdns.scopes.howtouse.HowToUseFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.MainScreenFragment
import com.dordezo.keepsolidsmartdns.scopes.webview.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app (How to use already seen) and waits for its main screen. */
internal fun AppTest.mainScreen(): MainActivity {
    // Marks How to use as seen before launch, so the wait below can expect only the main screen.
    AppPreferences().putBoolean("HOW_TO_USE_SHOWED", true)
    val activity = startApp()
    waitUntil("main screen") { activity.screen() is MainScreenFragment }
    idle(600)
    return activity
}

/** Taps a tab icon of the main screen and gives the screen the tab opens. */
internal fun AppTest.openTab(activity: MainActivity, tabId: Int): Fragment {
    val main = activity.screen() as MainScreenFragment
    main.requireView().findViewById<View>(tabId).performClick()
    idle(600)
    // The !! makes the test fail here if the tap left the tab container empty.
    return main.childFragmentManager.findFragmentById(R.id.fragmentContainer)!!
}

class ManualsTest : AppTest() {

    /**
     * A getter, because the base URL is read from the current test server.
     */
    private val routerLink get() = server.baseUrl() + "pages/manual-router"

    private fun MainActivity.listedManuals(): RecyclerView {
        val list = openTab(this, R.id.manualsIV).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for three rows, which is the number of manuals the test server returns.
        waitUntil("manuals listed") { list.childCount == 3 }
        return list
    }

    @Test
    fun manualsTabListsServerManualsAndTapOpensFirstLink() {
        val activity = mainScreen()
        val first = activity.listedManuals().getChildAt(0) as TextView
        assertEquals("Router", first.text.toString())
        first.performClick()
        // The tap must start an external ACTION_VIEW intent for the manual's link.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(routerLink, started.dataString)
    }

    @Test
    fun withoutConnectionNoInternetViewShowsAndReloadListsManuals() {
        val activity = mainScreen()
        // The server is made unreachable before the tab opens, so the tab's first load fails.
        server.setUnreachable(true)
        val view = openTab(activity, R.id.manualsIV).requireView()
        val error = view.findViewById<View>(R.id.noInternetError)
        waitUntil("no-internet view") { error.visibility == View.VISIBLE }
        // The connection comes back before reload is tapped, so the retry can succeed and hide the
        // error view.
        server.setUnreachable(false)
        error.findViewById<View>(R.id.reloadTV).performClick()
        waitUntil("manuals listed") { view.findViewById<RecyclerView>(R.id.recyclerView).childCount == 3 }
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun howToUseFromManualsSharesItsStepsWithActionSend() {
        val activity = mainScreen()
        openTab(activity, R.id.manualsIV).requireView().findViewById<View>(R.id.howToUseTV).performClick()
        idle(600)
        val howTo = activity.screen() as HowToUseFragment
        howTo.requireView().findViewById<View>(R.id.shareIV).performClick()
        // Sharing starts a chooser that wraps the real send intent in EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val step = activity.getString(R.string.S_TURN_THE_TOGGLE_SWITCH_ON_LABEL)
        // The shared text must include the step label that asks the user to turn the toggle on.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(step))
    }

    @Test
    fun withoutCustomTabsManualOpensInWebViewUnderItsTitle() {
        val activity = mainScreen()
        val list = activity.listedManuals()
        // With activity checking on, Robolectric throws ActivityNotFoundException for intents that
        // no registered activity resolves. That forces the fallback to the WebView screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        list.getChildAt(0).performClick()
        idle(600)
        val page = (activity.screen() as WebViewFragment).requireView()
        // The WebView must load the manual's link, and the screen title must show the manual's
        // name.
        assertEquals(routerLink, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("Router", page.findViewById<TextView>(R.id.titleTV).text.toString())
    }
}

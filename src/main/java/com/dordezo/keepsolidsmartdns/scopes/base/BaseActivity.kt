/*
 * Abstract activity base that applies the preferred night mode before the context is attached and
 * locks screens that are not large to portrait. It routes back presses through nested fragment
 * back stacks. While the loading dialog is shown, key events and back presses are swallowed. Calls
 * that cannot run yet are queued in pendingActions and run in order on the next onResume, and
 * onDestroy discards them: restart and removeExtraWhenReady queue while state is saved, and the
 * progress dialog calls queue when the dialog helper reports false. Navigation goes through one
 * NavigationManager created with the activity.
 */
package com.dordezo.keepsolidsmartdns.scopes.base

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentManager
import app.base.BaseView
import app.core.ActivityRunner
import app.core.AppPreferences
import app.core.DensityUtils
import app.core.DialogManager
import app.core.Logger
import app.navigation.NavigationManager
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.dns.KSDNSService
import com.dordezo.keepsolidsmartdns.ui.customview.LoadingDialog
import org.koin.android.ext.android.inject
import java.util.concurrent.LinkedBlockingQueue

abstract class BaseActivity : AppCompatActivity(), BaseView {
    private val logTag: String = javaClass.simpleName
    val prefs: AppPreferences by inject()
    /**
     * Created once when the activity is constructed, so every getBaseRouter call returns this same
     * instance.
     */
    private val baseRouter: NavigationManager = NavigationManager(this, supportFragmentManager, prefs)
    val dialogHelper: DialogManager by inject()
    /**
     * Set true in onSaveInstanceState and back to false in onResume; while true, restart and
     * removeExtraWhenReady defer their work.
     */
    private var stateSaved = false
    private val loadingDialog: LoadingDialog = LoadingDialog()
    /**
     * Thread-safe FIFO of deferred work, drained on onResume and emptied on onDestroy.
     */
    private val pendingActions = LinkedBlockingQueue<Runnable>()

    abstract fun onUserAuthorized()

    open fun navigateHome() {
        getBaseRouter().showSplashFragment()
    }

    // Forces the night mode chosen in preferences onto the base context
    fun applyUiMode(base: Context): Context {
        val resources = base.resources
        // Night mode sets the app-wide default to MODE_NIGHT_YES; otherwise the default follows
        // the system, but this context still gets UI_MODE_NIGHT_NO.
        val mode =
            if (prefs.isNightMode(resources.configuration)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                Configuration.UI_MODE_NIGHT_YES
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                Configuration.UI_MODE_NIGHT_NO
            }
        // Works on a copy, so the base context's own configuration object is left as it was.
        val configuration = android.content.res.Configuration(resources.configuration)
        configuration.uiMode = mode
        return base.createConfigurationContext(configuration)
    }

    override fun attachBaseContext(base: Context) {
        // Runs before onCreate, so every resource the activity loads already uses the chosen mode.
        super.attachBaseContext(applyUiMode(base))
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Returning true consumes every key while the loading dialog is up, so nothing behind it
        // reacts.
        if (dialogHelper.isLoadingDialogShown(loadingDialog, supportFragmentManager)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    fun postPending(runnable: Runnable) {
        pendingActions.add(runnable)
    }

    override fun hideProgressDialog() {
        if (!dialogHelper.hideLoadingDialog(loadingDialog, supportFragmentManager)) {
            // If the helper cannot hide the dialog now, the same call is retried from the queue on
            // the next onResume.
            postPending { hideProgressDialog() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 7001 is passed on to the DNS service; other results go only to the
        // superclass.
        if (requestCode == 7001) {
            KSDNSService.handleActivityResult(this, requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        if (dialogHelper.isLoadingDialogShown(loadingDialog, supportFragmentManager)) {
            return
        }
        // Order matters: an open loading dialog blocks back entirely, then fragment stacks are
        // popped, and only when none had entries does the default back handling run.
        if (popBackStackRecursively(supportFragmentManager)) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Where is_large is false the screen is held in sensor portrait; large screens keep free
        // rotation.
        if (!resources.getBoolean(R.bool.is_large)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    override fun onDestroy() {
        // Emptied before teardown so queued actions never run against a destroyed activity.
        clearPending()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (dialogHelper.isLoadingDialogShown(loadingDialog, supportFragmentManager)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        Logger.warning(getLogTag(), "onResume")
        super.onResume()
        // Cleared after super.onResume so queued restart or removeExtraWhenReady calls run
        // directly instead of queueing themselves again.
        stateSaved = false
        while (pendingActions.peek() != null) {
            pendingActions.poll()?.run()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        stateSaved = true
        super.onSaveInstanceState(outState)
    }

    // Pops the own back stack first, then the back stacks of visible child fragments
    fun popBackStackRecursively(fragmentManager: FragmentManager?): Boolean {
        fragmentManager ?: return false
        // With two entries here, one pop happens and true returns without looking at children;
        // with zero, each visible child manager is tried in list order and the first that pops
        // ends the search.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
            return true
        }
        fragmentManager.fragments.let { fragments ->
            if (fragments.size > 0) {
                fragments.forEach { fragment ->
                    fragment?.let {
                        if (fragment.isVisible && popBackStackRecursively(fragment.childFragmentManager)) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    open fun removeExtraWhenReady(key: String) {
        // Changing the intent after state is saved is put off until the next onResume.
        if (isStateSaved()) {
            postPending { removeExtraWhenReady(key) }
        } else {
            intent?.let {
                it.removeExtra(key)
                // Set again so later getIntent calls return the intent without the removed extra.
                setIntent(it)
            }
        }
    }

    override fun reauth() {
        Logger.warning(getLogTag(), "reauth")
        // The flag is written before the restart, so it is already stored when the flow starts
        // again at the splash screen.
        prefs.putBoolean("PREF_REAUTH", true)
        restart()
    }

    fun restart(openSettings: Boolean = false) {
        Logger.warning(getLogTag(), "restart")
        val runnable = Runnable {
            Logger.warning(getLogTag(), "restart Runnable")
            getBaseRouter().clearAllFragments()
            if (openSettings) {
                // Reuses the current intent when there is one, so its other extras stay alongside
                // LAUNCH_ACTION 1.
                val i = intent ?: Intent()
                i.putExtra(
                    "LAUNCH_ACTION",
                    1
                )
                this.intent = i
            }
            getBaseRouter().showSplashFragment()
        }
        // When state is saved the fragment changes wait for onResume; otherwise they happen
        // immediately.
        if (isStateSaved()) {
            postPending(runnable)
        } else {
            runnable.run()
        }
    }

    override fun showError(error: Int) {
        showError(getString(error))
    }

    override fun showErrorDialog(
        error: String,
        cancelable: Boolean,
        actionListener: DialogInterface.OnClickListener,
        cancelListener: DialogInterface.OnClickListener
    ) {
        dialogHelper.showThreeButtonDialog(
            getString(R.string.S_ERROR),
            error,
            this,
            cancelable,
            getString(R.string.S_RELOAD_BUTTON_LABEL),
            actionListener,
            getString(R.string.S_CANCEL),
            cancelListener
        )
    }

    open fun showErrorWithAction(
        error: String,
        cancelable: Boolean,
        actionListener: DialogInterface.OnClickListener
    ) {
        dialogHelper.showAlertDialog(
            getString(R.string.S_ERROR),
            error,
            this,
            cancelable,
            getString(R.string.S_RELOAD_BUTTON_LABEL),
            actionListener
        )
    }

    override fun showError(error: String) {
        // Null or empty messages produce no toast.
        if (error.isNullOrEmpty()) {
            return
        }
        // Posted to the UI thread so callers on background threads can report errors too.
        ActivityRunner.runOnUiThread(this) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }
    }

    override fun showProgressDialog() {
        DensityUtils.reset(this)
        // A false result queues the same call, so the dialog appears on the next onResume.
        if (!dialogHelper.showLoadingDialog(loadingDialog, supportFragmentManager)) {
            postPending { showProgressDialog() }
        }
    }

    override fun getBaseActivity() = this

    override fun getBaseRouter(): NavigationManager {
        return baseRouter
    }

    open fun getLogTag(): String {
        return logTag
    }

    fun clearPending() {
        pendingActions.clear()
    }

    fun isStateSaved(): Boolean {
        return stateSaved
    }
}

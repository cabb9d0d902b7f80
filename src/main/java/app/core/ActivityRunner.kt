package app.core

import android.app.Activity

object ActivityRunner {

    /**
     * Runs block on the activity's UI thread; with no activity nothing runs.
     */
    fun runOnUiThread(activity: Activity?, block: () -> Unit) {
        activity?.runOnUiThread { block() }
    }
}

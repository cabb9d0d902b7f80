/*
 * Reports whether the device currently has a network, using the API suited to the running Android
 * version; without a ConnectivityManager the result stays false.
 */
package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

object NetworkChecker {

    fun isNetworkAvailable(context: Context): Boolean {
        var result = false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, any non-null active network counts as available; whether it is
            // validated for internet is not checked.
            connectivityManager?.run {
                result = connectivityManager.activeNetwork != null
            }
        } else {
            connectivityManager?.run {
                // Before API 23, a null NetworkInfo means no active network and leaves the result
                // false.
                connectivityManager.activeNetworkInfo?.run {
                    result = isConnected
                }
            }
        }
        return result
    }
}

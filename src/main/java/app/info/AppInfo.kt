/*
 * Holds an app's name, description and icon resource IDs, its package name and URL, plus a mutable
 * installed flag.
 */
package app.info

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class AppInfo(
    @StringRes val appName: Int,
    @StringRes val appDescription: Int,
    @DrawableRes val iconRes: Int,
    val packageName: String,
    val url: String
) {

    var isInstalled: Boolean = false

}

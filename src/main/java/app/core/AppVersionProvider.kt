/*
 * Reads the installed app's version name from PackageManager using the app's own package name, and
 * returns an empty string when the package lookup fails.
 */
package app.core

import android.content.Context
import android.content.pm.PackageManager

class AppVersionProvider(private val context: Context) {

    fun getVersionName(): String {
        val packageManager = context.packageManager

        val packageInfo = try {
            packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }

        return if (packageInfo != null) packageInfo.versionName else ""

    }

}

/*
 * Builds a colon-separated string of Base64 SHA-1 digests, one for each signing certificate of the
 * running package, and returns an empty string if the package or algorithm lookup fails.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignature {

    /**
     * Returns the current package's certificates signing information
     */
    @JvmStatic
    fun signatureHash(ctx: Context): String {
        try {
            ctx.packageManager.let { pm ->
                pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
            }.signatures.let { signatures ->
                val digest = MessageDigest.getInstance("SHA1")
                // Each certificate's digest is encoded and followed by ":", so two certificates
                // give "A:B:" before trimming; Base64.DEFAULT also ends each encoded part with a
                // newline.
                return signatures.fold(StringBuilder()) { acc, x ->
                    x.toByteArray()
                        .let(digest::digest)
                        .run { Base64.encodeToString(this, Base64.DEFAULT) }
                        .run(acc::append)
                        .run { acc.append(":") }
                }.apply {
                    // Drops the trailing colon, and the guard leaves an empty builder untouched
                    // when there are no signatures.
                    if (this.isNotEmpty()) this.setLength(this.length - 1)
                }.run {
                    this.toString()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // falls through to the empty result
        } catch (e: NoSuchAlgorithmException) {
            // falls through to the empty result
        }
        return ""
    }
}

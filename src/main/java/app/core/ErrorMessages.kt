/*
 * Turns throwables into lists of user-facing messages, picking localized strings by exception type
 * and flattening composite exceptions into a single list.
 */
package app.core

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSDefaultLocalizedResponseProvider
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.exceptions.KsdnsApiException
import com.dordezo.keepsolidsmartdns.api.exceptions.KsdnsPurchaseException
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import io.reactivex.exceptions.CompositeException
import java.io.IOException

object ErrorMessages {

    private val TAG = ErrorMessages::class.java.simpleName

    /**
     * Returns one message per leaf exception, recursing into composites; a CompositeException
     * holding two IOExceptions yields two S_GENERAL_ERROR strings.
     */
    @JvmStatic
    fun toErrorMessages(exception: Throwable): List<String> {
        return when (exception) {
            is CompositeException -> {
                val list = mutableListOf<String>()
                for (ex in exception.exceptions) {
                    list.addAll(toErrorMessages(ex))
                }
                list
            }
            is KsdnsApiException -> {
                // Prefers the error text sent with the exception; if that is null or empty it uses
                // the SDK text for the code, and if that is also null it uses VPNU_ERROR_UNKNOWN.
                arrayListOf(exception.error.takeUnless { it.isNullOrEmpty() } ?: getErrorMessage(exception.code, true) ?: LocalizedText.getString(R.string.VPNU_ERROR_UNKNOWN))
            }
            is JsonSyntaxException, is IOException -> {
                arrayListOf(LocalizedText.getString(R.string.S_GENERAL_ERROR))
            }
            is KsdnsPurchaseException -> {
                // A null message is replaced by the subscription error string, formatted with the
                // exception's code.
                arrayListOf(exception.message ?: LocalizedText.getFormattedString(R.string.GOOGLE_PLAY_SUBSCRIPTION_ERROR, exception.code))
            }
            else -> {
                fallbackMessages(exception)
            }
        }
    }

    @JvmStatic
    private fun fallbackMessages(exception: Throwable): List<String> {
        // The class name is used only when the message is null, e.g. a bare IllegalStateException
        // gives "Unknown error IllegalStateException".
        return arrayListOf(exception.message ?: "Unknown error ${exception.javaClass.simpleName}")
    }

    /**
     * With useSDK false the result is always null; with true it asks the shared localized response
     * provider for the message of a response built from the code, which may itself be null.
     */
    fun getErrorMessage(fwErrorCode: Int, useSDK: Boolean): String? {
        logError(KSDNSApplication.getInstance().applicationContext,
                IllegalArgumentException("""Unknown FW error code ($fwErrorCode). Try get text from SDK"""),
                TAG)
        return if (useSDK) {
            KSDefaultLocalizedResponseProvider.getInstance().getLocalizedResponse(KSDefaultResponse(fwErrorCode)).responseMessage
        } else null
    }

    // Error reporting is disabled; nothing is logged.
    @JvmStatic
    fun logError(context: Context?, exception: Exception?, logTag: String?): Boolean {
        return false
    }

}

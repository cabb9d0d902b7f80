package app.core

import androidx.annotation.StringRes
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication

/**
 * Reads the app's strings through the application context, for code that has no Context.
 */
object LocalizedText {

    fun getString(@StringRes id: Int): String = KSDNSApplication.getInstance().getString(id)

    fun getFormattedString(@StringRes id: Int, vararg args: Any): String =
        KSDNSApplication.getInstance().getString(id, *args)

    /**
     * Returns the text as given; a missing text reads as empty.
     */
    fun localize(text: String?): String = text ?: ""
}

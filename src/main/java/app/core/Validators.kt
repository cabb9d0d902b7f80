/*
 * Keeps regex patterns for email, password and parenthesised text, and maps the default locale's
 * language to a language code.
 */
package app.core

import java.util.Locale
import java.util.regex.Pattern

object Validators {
    private val emailPattern =
        Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,255}\$", Pattern.CASE_INSENSITIVE)

    /**
     * Accepts eight or more printable ASCII characters, space included.
     */
    private val passwordPattern =
        Pattern.compile(
            "^[ -~]{8,}\$",
            Pattern.CASE_INSENSITIVE
        )

    /**
     * Group 1 captures everything after the first "(" up to the end, for example "Plan (monthly)"
     * gives "monthly)".
     */
    val parenthesisRegex = Regex("\\((.*)\$")

    fun getLanguageCode(): String {
        val language = Locale.getDefault().language
        // Any language other than the zh and pt prefixes passes through unchanged, e.g. "de" stays
        // "de".
        return when {
            language.startsWith("zh") -> "zh"
            language.startsWith("pt") -> "pt"
            else -> language
        }
    }
}

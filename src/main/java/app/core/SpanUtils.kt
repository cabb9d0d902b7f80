package app.core

import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan

object SpanUtils {

    /**
     * Underlines the whole text, so it reads as a link.
     */
    fun applySpans(text: SpannableString): SpannableString {
        text.setSpan(UnderlineSpan(), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}

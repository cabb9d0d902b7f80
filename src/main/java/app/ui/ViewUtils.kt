/*
 * Kotlin extension helpers for Android views: HTML parsing, rerouting link clicks, reading float
 * resources, visibility shortcuts, window-inset padding and margins, guideline placement and
 * scrolling.
 */
package app.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import kotlin.TypeCastException
import androidx.core.view.ViewCompat

/**
 * API 24 and above use the legacy mode flag. Older versions use the one-argument overload.
 */
fun String.htmlToSpanned(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}

/**
 * Each URLSpan in the text is replaced by a ClickableSpan over the same range, which hands the URL
 * to onUrlClick. With a null callback, link taps do nothing.
 */
fun TextView.linkifyUrls(onUrlClick: ((String) -> Unit)?) {
    val spannable = SpannableStringBuilder.valueOf(this.text)
    spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(v: View) = onUrlClick?.invoke(span.url) ?: Unit
            },
            spannable.getSpanStart(span),
            spannable.getSpanEnd(span),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Removing the original span keeps the default URL handling from also firing on a tap.
        spannable.removeSpan(span)
    }
    this.text = spannable
    // Without LinkMovementMethod, the TextView does not deliver taps to the clickable spans.
    this.movementMethod = LinkMovementMethod.getInstance()
}

fun Resources.getFloatResource(id: Int): Float {
    val typedValue = TypedValue()
    // References are resolved, and the final value must be a float resource for the result to mean
    // anything.
    getValue(id, typedValue, true)
    return typedValue.float
}

fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

fun View.setGone() {
    this.visibility = View.GONE
}

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

fun View.setVisibleOrInvisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.setVisibleOrGone(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Adds the top and bottom window insets to the view's padding and margins on the chosen sides.
 */
fun View.setInsetPaddingAndMargins(
    paddingTop: Boolean = false,
    paddingBottom: Boolean = false,
    marginTop: Boolean = false,
    marginBottom: Boolean = false,
    paddingTopWhileKeyboard: Boolean = false,
    marginTopWhileKeyboard: Boolean = false
) {
    // The padding is captured once, at call time, so each insets dispatch adds the insets to these
    // base values instead of stacking them. For example, a top padding of 16 with a top inset of
    // 24 gives 40 on every pass, never 64.
    val (
        paddingLeft,
        topPaddingRule,
        paddingRight,
        bottomPaddingRule
    ) = listOf(
        this.paddingLeft,
        this.paddingTop,
        this.paddingRight,
        this.paddingBottom
    )

    // A view without MarginLayoutParams gets base margins of 0.
    val (
        marginLeft,
        topMarginRule,
        marginRight,
        bottomMarginRule
    ) = listOf(
        (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
        (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
        (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    )

    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        val while_keyboard = UiUtils.hasNavigationBarInset(insets)

        setPadding(
            paddingLeft,
            (if (paddingTop || (paddingTopWhileKeyboard && while_keyboard)) insets.systemWindowInsetTop else 0) + topPaddingRule,
            paddingRight,
            (if (paddingBottom) insets.systemWindowInsetBottom else 0) + bottomPaddingRule
        )

        // Throws if the view has no layout params when insets arrive.
        val layoutParams = layoutParams ?: throw TypeCastException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.setMargins(
                marginLeft,
                topMarginRule + (if (marginTop || (marginTopWhileKeyboard && while_keyboard)) insets.systemWindowInsetTop else 0),
                marginRight,
                bottomMarginRule + (if (marginBottom) insets.systemWindowInsetBottom else 0)
            )
        }

        // Assigning the params back makes the margin change take effect in layout.
        this.layoutParams = layoutParams
        // The insets are returned as received, not consumed.
        insets
    }
}

fun Guideline.setGuidelinePercent(context: Context, percentage: Float) {
    // Sets an absolute offset from the start rather than a layout percent: a screen height of 2000
    // px and a percentage of 0.3 give 600 px.
    setGuidelineBegin((UiUtils.getScreenHeight(context) * percentage).toInt())
}

fun ScrollView.scrollToView(view: View, bottomSpace: Int) {
    // Posting defers the scroll until queued layout work has run. The target y is the view's
    // bottom minus this ScrollView's bottom plus bottomSpace, so a view bottom of 1500, a scroll
    // bottom of 1000 and a space of 50 scroll to 550.
    this.post {
        view.getGlobalVisibleRect(Rect())
        smoothScrollTo(0, view.bottom - bottom + bottomSpace)
    }
}

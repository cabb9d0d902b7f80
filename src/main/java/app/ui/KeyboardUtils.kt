/*
 * Opens and closes the soft keyboard through the InputMethodManager of a view's context. It can
 * also wire a whole activity so that touches outside text fields close the keyboard.
 * setupKeyboardHiding walks the view tree from the content root only once, so views added later
 * get no listener.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Shows and hides the soft keyboard for a given view.
 */
object KeyboardUtils {

    fun showKeyboard(view: View) {
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only the view's window token is used, so any attached view in the same window can close
        // the keyboard.
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideKeyboards(vararg views: View) {
        views.forEach { hideKeyboard(it) }
    }

    /**
     * A touch on any view of the activity that is not a text field hides the keyboard.
     */
    fun setupKeyboardHiding(activity: Activity) {
        setupKeyboardHiding(activity.findViewById<View>(android.R.id.content))
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupKeyboardHiding(view: View) {
        if (view !is EditText) {
            // This replaces any touch listener the view already had. Returning false leaves the
            // touch unconsumed, so clicks and scrolling still reach the view.
            view.setOnTouchListener { v, _ ->
                hideKeyboard(v)
                false
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setupKeyboardHiding(view.getChildAt(i))
            }
        }
    }
}

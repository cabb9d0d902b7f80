/*
 * Groups stateless Android UI helpers for unit conversion, finding an Activity from a Context,
 * screen size and device-type checks, inset-based keyboard detection, password masking, and a
 * touch listener that turns taps on a TextView's end compound drawable into callbacks. Most
 * helpers read the Context's resources or system services on each call and cache nothing.
 * DrawableClickListener is the one piece with mutable state, its disabled flag.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

object UiUtils {
    /**
     * Scales by the physical horizontal dpi over DENSITY_DEFAULT (160), so at xdpi 320, 10dp
     * becomes 10 * 2 = 20px.
     */
    fun dpToPx(context: Context, dp: Float): Float =
        dp * (context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)

    /**
     * Recursively unwraps ContextWrapper layers through baseContext until an Activity is found; a
     * null context or a non-wrapper Context ends the walk with null.
     */
    fun getActivity(context: Context?): Activity? {
        if (context is ContextWrapper) {
            return if (context is Activity) context else getActivity(context.baseContext)
        }
        return null
    }

    fun getScreenHeight(context: Context): Int {
        return getScreenSize(context).y
    }

    /**
     * Fills a new Point with the default display's size in pixels, x as width and y as height;
     * getScreenHeight and getScreenWidth each query it again.
     */
    fun getScreenSize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }

    fun getScreenWidth(context: Context): Int {
        return getScreenSize(context).x
    }

    fun isTablet(context: Context): Boolean {
        // Uses the smallest width, the shorter side, so rotating the device does not change the
        // result.
        return context.resources.configuration.smallestScreenWidthDp >= 600
    }

    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * A null context, or a service that is not a UiModeManager, yields false through the safe
     * calls.
     */
    fun isTelevision(context: Context?): Boolean {
        val uiModeService = context?.getSystemService(Context.UI_MODE_SERVICE)
        val manager = uiModeService as? UiModeManager
        return manager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun isFireTv(context: Context?): Boolean {
        val manager = context?.packageManager
        // True when the package manager reports the named system feature, or separately when
        // Build.MODEL matches the fixed pattern in full; the model check still runs for a null
        // context.
        return (context != null && manager != null && manager.hasSystemFeature(
            "amazon.hardware.fire_tv"
        ))
                || Build.MODEL.matches(Regex("AFTN"))
    }

    /**
     * Decided only from insets by delegating to hasNavigationBarInset.
     */
    fun isKeyboardShown(insets: WindowInsets): Boolean {
        return hasNavigationBarInset(WindowInsetsCompat.toWindowInsetsCompat(insets))
    }

    fun hasNavigationBarInset(insetsCompat: WindowInsetsCompat): Boolean {
        val systemInsets: Insets = insetsCompat.systemWindowInsets
        val stableInsets: Insets = insetsCompat.stableInsets
        // For example, a bottom system inset of 900 against a stable bottom of 48 gives true,
        // while 48 against 48 gives false.
        return systemInsets.bottom > stableInsets.bottom
    }

    /**
     * Returns silently without an activity or a focused view, because showSoftInput needs a target
     * view.
     */
    fun showKeyboard(activity: Activity?) {
        if (activity == null) {
            return
        }
        val view: View? = activity.currentFocus
        if (view == null) {
            return
        }
        val manager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    class DrawableClickListener(
        private val listener: DrawableClickCallback,
        val drawableDirection: Int,
    ) : View.OnTouchListener {
        /**
         * While true, onTouch returns false for every event, so touches go to the view's normal
         * handling.
         */
        private var disabled = false

        /**
         * Value 2 is the end slot of compoundDrawablesRelative (start, top, end, bottom), which
         * onTouch indexes with drawableDirection.
         */
        companion object {
            /**
             * Drawable Right
             */
            const val DRAWABLE_RIGHT = 2
        }

        /**
         * Check if a drawable is touched in an event
         * @param view The view to check the event for
         * @param event The event to check
         * @param drawable The drawable to check
         * @param drawableDirection The direction of the drawable, only [DRAWABLE_RIGHT] is supported
         * @return True if the drawable is touched
         */
        fun isDrawableTouched(
            view: TextView,
            event: MotionEvent,
            drawable: Drawable,
            drawableDirection: Int,
        ): Boolean {
            val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val bounds = Rect()
            view.getGlobalVisibleRect(bounds)
            // In RTL the end drawable sits at the left, so the hit zone is measured from
            // bounds.left. In LTR it is measured from bounds.right: with right 1000, drawable
            // width 48 and paddingEnd 16, any rawX at or above 936 counts. Any direction other
            // than DRAWABLE_RIGHT throws.
            val touched: Boolean = when (drawableDirection) {
                DRAWABLE_RIGHT -> if (isRtl) {
                    event.rawX <= bounds.left + drawable.bounds.width() + view.paddingEnd
                } else {
                    event.rawX >= bounds.right - drawable.bounds.width() - view.paddingEnd
                }
                else -> throw IllegalArgumentException("Unsupported drawable direction")
            }
            return touched
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Compound drawables exist only on TextView, so other views are not handled.
            if (view !is TextView) {
                return false
            }

            if (!disabled) {
                // drawableDirection serves directly as the index into the relative drawable array.
                val drawable = view.compoundDrawablesRelative[drawableDirection]

                if (drawable != null) {
                    if (isDrawableTouched(view, event, drawable, drawableDirection)) {
                        when (event.action) {
                            MotionEvent.ACTION_UP -> {
                                listener.onDrawableClicked()
                            }
                        }

                        // Every action inside the hit zone is consumed, keeping it from the
                        // TextView's own handling, but only ACTION_UP fires the callback.
                        return true
                    }
                }
            }

            return false
        }

        fun setDisabled(disabled: Boolean) {
            this.disabled = disabled
        }

        interface DrawableClickCallback {
            fun onDrawableClicked()
        }
    }

    fun togglePasswordVisibility(textView: TextView): Boolean {
        "passwordShowHide editText=" + textView
        // The selection is captured before the transformation method is swapped and reapplied
        // afterward, but only when the view is an EditText.
        val selection = arrayOf(textView.selectionStart, textView.selectionEnd)

        if (textView.transformationMethod is PasswordTransformationMethod) {
            textView.transformationMethod = null
        } else {
            textView.transformationMethod = PasswordTransformationMethod()
        }

        // This part sets the cursor to the previous location
        (textView as? EditText)?.setSelection(selection[0], selection[1])

        // True means the text is now masked, and false means it is now shown in plain form.
        return textView.transformationMethod is PasswordTransformationMethod
    }

    /**
     * Holds the simple class name, "UiUtils".
     */
    val TAG: String = UiUtils::class.java.simpleName
}

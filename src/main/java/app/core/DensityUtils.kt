/*
 * Converts dp values to pixels and puts an activity's display metrics back to the density its
 * configuration gives.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import kotlin.math.roundToInt

object DensityUtils {

    /**
     * Multiplies by the display density and rounds to the nearest pixel, so 10dp at density 2.625
     * gives 26.25, which rounds to 26px.
     */
    fun dpToPx(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).roundToInt()

    /**
     * Puts the activity's display metrics back to the density its configuration gives.
     */
    fun reset(activity: Activity) {
        val configuration = activity.resources.configuration
        val metrics = activity.resources.displayMetrics
        metrics.densityDpi = configuration.densityDpi
        // DENSITY_DEFAULT is 160, so 480 dpi gives a density of 3.0. At a font scale of 1.15, the
        // scaled density becomes 3.45.
        metrics.density = configuration.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
        metrics.scaledDensity = metrics.density * configuration.fontScale
    }
}

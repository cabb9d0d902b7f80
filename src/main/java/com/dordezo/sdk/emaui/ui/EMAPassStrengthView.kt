/*
 * Shows password strength as three indicator bars colored by score, plus four checklist rows whose
 * icon and text are highlighted when their criterion is met. Colors and icons are resolved once in
 * init. A posted callback sizes the buttons row after the first layout, when the view's width is
 * known. The bars are not part of this layout: a caller passes three views to bindIndicators,
 * which gives each one a ShapeDrawable background, and only then can the result setter recolor
 * them. Setting result to null returns the bars and rows to the neutral look through
 * resetIndicators.
 */
package com.dordezo.sdk.emaui.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import app.ui.binding.ChecklistBinding
import com.dordezo.keepsolidsmartdns.R.color as Colors
import com.dordezo.keepsolidsmartdns.R.dimen as DimenIds
import com.dordezo.keepsolidsmartdns.R.drawable as Drawables
import com.dordezo.keepsolidsmartdns.R.layout as Layouts
import app.ui.PasswordValidator
import app.ui.UiUtils
import app.ui.getFloatResource

class EMAPassStrengthView @JvmOverloads constructor(
   context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

   private val LOG_TAG = EMAPassStrengthView::class.java.simpleName

   private val binding: ChecklistBinding

   /**
    * Writing a strength recolors the bars and the rows together; reading returns the last value
    * written.
    */
   var result: PasswordValidator.PasswordStrength? = null
      set(value) {
         field = value

         if (value == null) {
            resetIndicators()
            return
         }

         // Example: score 1 paints the first two bars in the warning color and the third neutral,
         // while score 0 paints only the first bar, in the error color unless the password is
         // empty. Scores other than 0, 1 or 2 leave the bars as they were, while the rows below
         // still update.
         when (value.score) {
            0 -> {
               setIndicatorColor(indicator1, if (value.passwordEmpty) neutralColor else errorColor)
               setIndicatorColor(indicator2, neutralColor)
               setIndicatorColor(indicator3, neutralColor)
            }
            1 -> {
               setIndicatorColor(indicator1, warningColor)
               setIndicatorColor(indicator2, warningColor)
               setIndicatorColor(indicator3, neutralColor)
            }
            2 -> {
               setIndicatorColor(indicator1, successColor)
               setIndicatorColor(indicator2, successColor)
               setIndicatorColor(indicator3, successColor)
            }
         }


         // Each row follows one flag: the second row hasMinLength, the first zxcvbnPassed, the
         // third hasUpperAndLower and the fourth containsNumbers.
         binding.secondText.setTextColor(
            if (value.hasMinLength) highlightTextColor else inactiveTextColor
         )
         binding.secondIcon.setImageResource(if (value.hasMinLength) successIcon else neutralIcon)

         binding.firstText.setTextColor(
            if (value.zxcvbnPassed) highlightTextColor else inactiveTextColor
         )
         binding.firstIcon.setImageResource(if (value.zxcvbnPassed) successIcon else neutralIcon)

         binding.thirdText.setTextColor(
            if (value.hasUpperAndLower) highlightTextColor else inactiveTextColor
         )
         binding.thirdIcon.setImageResource(
            if (value.hasUpperAndLower) successIcon else neutralIcon
         )

         binding.fourthText.setTextColor(
            if (value.containsNumbers) highlightTextColor else inactiveTextColor
         )
         binding.fourthIcon.setImageResource(
            if (value.containsNumbers) successIcon else neutralIcon
         )
      }

   /**
    * Null until bindIndicators runs; setIndicatorColor skips null views, so result can be set
    * earlier without failing.
    */
   private var indicator1: View? = null
   private var indicator2: View? = null
   private var indicator3: View? = null
   /**
    * Resolved color ints, fixed after init.
    */
   private var neutralColor = 0
   private var errorColor = 0
   private var successColor = 0
   private var warningColor = 0
   /**
    * Drawable resource ids rather than drawables, passed to setImageResource.
    */
   private var successIcon = 0
   private var neutralIcon = 0
   private var cornerRadius = 0f
   private var highlightTextColor = 0
   private var inactiveTextColor = 0

   init {
      val inflater = LayoutInflater.from(context)
      // Inflates into this frame with attach set to true, so the checklist rows become children of
      // this view.
      binding = DataBindingUtil.inflate(inflater, Layouts.ema_layout_pass_strength_view, this, true)

      highlightTextColor = ResourcesCompat.getColor(resources, Colors.ema_default_text, context.theme)
      inactiveTextColor = ResourcesCompat.getColor(resources, Colors.ema_black_white_40, context.theme)

      neutralColor = ResourcesCompat.getColor(resources, Colors.ema_neutral, context.theme)
      successColor = ResourcesCompat.getColor(resources, Colors.ema_success, context.theme)
      errorColor = ResourcesCompat.getColor(resources, Colors.ema_error, context.theme)
      warningColor = ResourcesCompat.getColor(resources, Colors.ema_warning, context.theme)

      successIcon = Drawables.ema_ic_success_inline
      neutralIcon = Drawables.ema_ic_info_inline

      // The width is still 0 during init, so sizing waits until after the first layout pass.
      post {
         layoutIndicators(this, context)
      }
   }

   private fun layoutIndicators(view: EMAPassStrengthView, context: Context) {
      val paddingStartAndEnd =
         view.resources.getDimensionPixelSize(DimenIds.ema_pass_strength_padding_start_end)
      val paddingTopAndBottom =
         view.resources.getDimensionPixelSize(DimenIds.ema_pass_strength_padding_top_bottom)
      val indicatorMarginTop =
         view.resources.getDimensionPixelSize(DimenIds.ema_pass_strength_indicator_item_margin_top)

      // Example: a view 1000 px wide with 24 px of side padding measures its rows at 952 px.
      val calculatedWidthPx = view.width - paddingStartAndEnd * 2

      // Adds the top and bottom padding, the three gaps between the four rows and the rows'
      // measured heights; with 16 px padding, 8 px gaps and 40 px rows this is 32 + 24 + 160 = 216
      // px.
      val totalHeight = paddingTopAndBottom * 2 +
         indicatorMarginTop * 3 +
         view.measureChildHeight(view.binding.lengthLL, calculatedWidthPx) +
         view.measureChildHeight(view.binding.complexLL, calculatedWidthPx) +
         view.measureChildHeight(view.binding.multiCaseLL, calculatedWidthPx) +
         view.measureChildHeight(view.binding.numbersLL, calculatedWidthPx)

      view.binding.buttonsRow.let {
         val lp = it.layoutParams
         // The width is a fraction, taken from resources, of the screen width rather than of this
         // view's width.
         lp.width =
            (UiUtils.getScreenWidth(context) * view.resources.getFloatResource(DimenIds.ema_default_content_width_percentage)).toInt()
         lp.height = totalHeight
         it.layoutParams = lp
      }
   }

   fun measureChildHeight(child: View, widthPx: Int): Int {
      // An exact width makes the measure count wrapped text lines, and an unspecified height lets
      // the row report its full height.
      val childWidthSpec = MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY)
      child.measure(childWidthSpec, MeasureSpec.UNSPECIFIED)

      val childLayoutParams = child.layoutParams
      // As a side effect, the row's layout height is fixed to the measured value.
      childLayoutParams.height = child.measuredHeight
      child.layoutParams = childLayoutParams
      return child.measuredHeight
   }

   fun setIndicatorColor(indicator: View?, color: Int) {
      if (indicator == null) return

      // Requires a background set by bindIndicators; any other drawable type fails the cast.
      val bg: ShapeDrawable = indicator.background as ShapeDrawable
      bg.paint.color = color
      // Changing the paint does not redraw the view by itself, so the view is invalidated.
      indicator.invalidate()
   }

   fun createIndicatorBackground(
      bottomLeft: Boolean = false, bottomRight: Boolean = false
   ): Drawable {
      //background
      val outerR = floatArrayOf(0F, 0F, 0F, 0F,
         (if (bottomRight) cornerRadius else 0).toFloat(),
         (if (bottomRight) cornerRadius else 0).toFloat(),
         (if (bottomLeft) cornerRadius else 0).toFloat(),
         (if (bottomLeft) cornerRadius else 0).toFloat()
      )

      val roundRect = ShapeDrawable(RoundRectShape(outerR, null, null))
      // New bars start neutral until a result is set.
      roundRect.paint.color = neutralColor
      return roundRect
   }

   fun bindIndicators(vararg indicators: View?) {
      // Takes the first three arguments: fewer than three throw, extra ones are ignored, and null
      // entries are skipped.
      indicator1 = indicators[0]
      indicator2 = indicators[1]
      indicator3 = indicators[2]

      // Only the first bar rounds its bottom-left corner and only the last bar its bottom-right
      // corner.
      indicator1?.background = createIndicatorBackground(bottomLeft = true)
      indicator2?.background = createIndicatorBackground()
      indicator3?.background = createIndicatorBackground(bottomRight = true)
   }

   fun resetIndicators() {
      // The bars match a score-0 result for an empty password, and every row is shown as unmet.
      setIndicatorColor(indicator1, neutralColor)
      setIndicatorColor(indicator2, neutralColor)
      setIndicatorColor(indicator3, neutralColor)

      binding.secondIcon.setImageResource(neutralIcon)
      binding.secondText.setTextColor(inactiveTextColor)
      binding.firstIcon.setImageResource(neutralIcon)
      binding.firstText.setTextColor(inactiveTextColor)
      binding.thirdIcon.setImageResource(neutralIcon)
      binding.thirdText.setTextColor(inactiveTextColor)
      binding.fourthIcon.setImageResource(neutralIcon)
      binding.fourthText.setTextColor(inactiveTextColor)
   }
}

/*
 * Code entry field sized by its cell count and cell width. Changing either value recomputes the
 * minimum width, and changing the count also replaces the length filter. A separate error flag
 * swaps the background between the normal selector and the error selector.
 */
package com.dordezo.sdk.emaui.ui

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.dordezo.keepsolidsmartdns.R

/**
 * A code entry field of [itemCount] cells, each [itemWidth] pixels wide.
 */
class EPinView @JvmOverloads constructor(
   context: Context, attrs: AttributeSet? = null, defStyle: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle) {

   private var errorState = false

   var itemCount: Int = 6
      set(value) {
         field = value
         filters = arrayOf(InputFilter.LengthFilter(value))
         updateWidth()
      }

   var itemWidth: Int = resources.getDimensionPixelSize(R.dimen.ema_pin_view_item_size)
      set(value) {
         field = value
         updateWidth()
      }

   /**
    * Follows the TextView error message, not the flag set by setErrorState.
    */
   val isError: Boolean
      get() = error != null

   init {
      filters = arrayOf(InputFilter.LengthFilter(itemCount))
      setBackgroundResource(R.drawable.ema_edittext_bg_selector)
      updateWidth()
   }

   /**
    * With itemCount 6, five characters give false and six give true; the length filter keeps a
    * seventh out.
    */
   fun isComplete(): Boolean = text?.length == itemCount

   fun setErrorState(errorState: Boolean) {
      this.errorState = errorState
      setBackgroundResource(
         if (errorState) R.drawable.ema_edittext_bg_error_selector else R.drawable.ema_edittext_bg_selector
      )
   }

   fun isErrorState(): Boolean = errorState

   private fun updateWidth() {
      // For 6 cells of 40 px and 8 px of padding on each side: 6 × 40 + 8 + 8 = 256 px.
      minimumWidth = itemWidth * itemCount + paddingLeft + paddingRight
      minWidth = minimumWidth
   }
}

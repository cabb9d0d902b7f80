/*
 * Extends the AppCompat edit text with an error background and an optional end button, whose kind
 * (clear, password eye or copy) comes from the endButton attribute. Each text change goes through
 * the watcher set up in init. The watcher clears the error state and calls updateEndButton, so the
 * end drawable, and whether touches on it are handled, follow the text after every edit. A tap on
 * the end drawable, or DPAD_RIGHT while the keyboard is hidden, reaches onDrawableClicked, whose
 * action changes the text or the transformation and refreshes the drawable. The error flag
 * survives recreation through SavedState.
 */
package com.dordezo.sdk.emaui.ui

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.dordezo.keepsolidsmartdns.R.drawable as Drawables
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import com.dordezo.keepsolidsmartdns.R.styleable as Styleables
import app.ui.KeyboardUtils
import app.ui.SimpleTextWatcher
import app.ui.UiUtils

class EMAEditText @JvmOverloads constructor(
   context: Context, attrs: AttributeSet? = null, defStyle: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle), UiUtils.DrawableClickListener.DrawableClickCallback {

   private val LOG_TAG = EMAEditText::class.java.simpleName

   // 2 is the index of the end drawable in compoundDrawablesRelative
   private val touchHandler = UiUtils.DrawableClickListener(this, UiUtils.DrawableClickListener.DRAWABLE_RIGHT)
   /**
    * Assigned once in init, from the android:background attribute when it is given and otherwise
    * from the default selector; setNormalBackground restores it after an error.
    */
   private val normalBackgroundRes: Int
   private val errorBackgroundRes = Drawables.ema_edittext_bg_error_selector
   /**
    * 0 means no end button, 1 clear, 2 password visibility toggle and 3 copy, as read from the
    * endButton attribute; any other value makes onDrawableClicked and updateEndButton throw.
    */
   private var endButtonType = 0
   var errorState = false
      set(errorState) {
         // Skipping unchanged values keeps the background from being reset on every keystroke,
         // since the watcher writes false after each text change.
         if (field == errorState) return
         field = errorState
         if (!errorState) {
            setNormalBackground()
         } else {
            setErrorBackground()
         }
      }

   init {
      isFocusable = true
      isFocusableInTouchMode = true

      var backgroundRes = Drawables.ema_edittext_bg_selector

      if (attrs != null) {
         val typedArray =
            context.obtainStyledAttributes(attrs, Styleables.EMAEditText)
         // Falls back to the default selector when the attribute is absent.
         backgroundRes =
            typedArray.getResourceId(Styleables.EMAEditText_android_background, backgroundRes)
         endButtonType = typedArray.getInt(Styleables.EMAEditText_endButton, 0)
         // Recycling returns the typed array to the shared pool, so it must come after the last
         // read.
         typedArray.recycle()
      }

      normalBackgroundRes = backgroundRes

      setOnTouchListener(touchHandler)
      // Sets the first end drawable from the inflated text; for an empty field this is the
      // placeholder, with touches disabled.
      updateEndButton(text.toString())

      addTextChangedListener(object : SimpleTextWatcher {
         override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            super.onTextChanged(text, start, before, count)
            // Any edit clears the error background, including setText from the clear and copy
            // actions.
            errorState = false
            handleTextChange(this@EMAEditText, text)
         }
      })
   }

   override fun onDrawableClicked() {
      when (endButtonType) {
         // Clearing fires the watcher, so updateEndButton sees empty text and swaps in the
         // placeholder with touches disabled.
         1 -> setText("")
         2 -> {
            UiUtils.togglePasswordVisibility(this)
            // The toggle changed the transformation method, so the eye drawable is redrawn to
            // match it.
            updateEyeIcon()
         }
         3 -> {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            showCopiedMessage()
         }
         else -> throw IllegalArgumentException("Unknown end button type")
      }

      // After any action, focus returns here and the keyboard opens.
      requestFocus()
      KeyboardUtils.showKeyboard(this)
   }

   fun showSpaceEndButton() {
      val cd = compoundDrawablesRelative
      val spaceDrawable =
         ResourcesCompat.getDrawable(resources, Drawables.ema_edittext_end_button_space, context.theme)

      // Keeps the start, top and bottom drawables and replaces only the end slot.
      setCompoundDrawablesRelativeWithIntrinsicBounds(cd[0], cd[1], spaceDrawable, cd[3])
      touchHandler.setDisabled(true)
   }

   fun showCopiedMessage() {
      try {
         // Held so that restoreText can put it back once the message has shown.
         val oldText = text
         val copiedString = context.getString(EmaStrings.S_CODE_COPIED)
         // A second copy while the message shows keeps the first restore of the real text.
         if (text.toString() == copiedString) return

         setText(copiedString)
         // After 1000 ms, restoreText puts the saved text back; both setText calls pass through
         // the watcher, so the end button follows each of them.
         postDelayed({
            restoreText(this, oldText)
         }, 1000)
      } catch (e: Exception) {
         e.printStackTrace()
      }
   }

   fun updateEndButton(text: CharSequence) {
      // Empty text shows the placeholder for every type, type 0 included; non-empty text with type
      // 0 leaves the drawables as they are.
      if (text.isEmpty()) {
         showSpaceEndButton()
         return
      } else if (endButtonType == 0) return

      touchHandler.setDisabled(false)

      val endButtonDrawableRes = when (endButtonType) {
         1 -> Drawables.ema_edittext_clear
         2 -> {
            // updateEyeIcon sets the eye drawable itself, so null tells the code below to skip its
            // own drawable swap.
            updateEyeIcon()
            null
         }
         3 -> Drawables.ic_copy
         else -> throw IllegalArgumentException("Unknown end button type")
      }

      if (endButtonDrawableRes == null) return

      val cd = compoundDrawablesRelative
      val endButtonDrawable = ResourcesCompat.getDrawable(resources, endButtonDrawableRes, context.theme)

      setCompoundDrawablesRelativeWithIntrinsicBounds(cd[0], cd[1], endButtonDrawable, cd[3])
   }

   fun updateEyeIcon() {
      // Example: while PasswordTransformationMethod masks the text, the open-eye icon shows; once
      // a toggle removes the masking, the closed-eye icon shows.
      val isPasswordTransformation = transformationMethod is PasswordTransformationMethod
      val resId = if (isPasswordTransformation) {
         Drawables.ema_end_button_eye_open
      } else {
         Drawables.ema_end_button_eye_close
      }

      val cd = compoundDrawablesRelative
      val drawable = ResourcesCompat.getDrawable(resources, resId, context.theme)

      setCompoundDrawablesRelativeWithIntrinsicBounds(cd[0], cd[1], drawable, cd[3])
   }

   override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
      val insets = ViewCompat.getRootWindowInsets(rootView)
      // Null insets count the same as a visible keyboard, so the key is handled as usual when the
      // insets are unknown.
      val hasOnlyIme = insets == null || insets.isVisible(WindowInsetsCompat.Type.ime())

      // With the keyboard hidden and an end button set, DPAD_RIGHT acts like a tap on the end
      // drawable, and the event is consumed.
      if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !hasOnlyIme && endButtonType != 0) {
         val cd = compoundDrawablesRelative

         cd[2]?.let {
            // Puts the end drawable into the focused state so that its state list can show it.
            it.setState(intArrayOf(android.R.attr.state_focused))
         }

         onDrawableClicked()
         return true
      }

      return super.onKeyDown(keyCode, event)
   }

   override fun onRestoreInstanceState(state: Parcelable?) {
      if (state !is SavedState) {
         super.onRestoreInstanceState(state)
         return
      }
      // The parent state is restored first; assigning errorState through its setter then applies
      // the matching background.
      super.onRestoreInstanceState(state.superState)
      errorState = state.errorState
   }

   override fun onSaveInstanceState(): Parcelable {
      val superState = super.onSaveInstanceState()
      val ss = SavedState(superState)
      ss.errorState = errorState
      return ss
   }

   fun setNormalBackground() {
      setBackgroundResource(normalBackgroundRes)
   }

   fun setErrorBackground() {
      setBackgroundResource(errorBackgroundRes)
   }

   class SavedState : View.BaseSavedState {
      var errorState = false

      /**
       * Used when saving; onSaveInstanceState fills in errorState afterwards.
       */
      constructor(superState: Parcelable?) : super(superState)

      constructor(source: Parcel) : super(source) {
         // Must read fields in the same order that writeToParcel writes them, after the parent's
         // data.
         errorState = source.readByte().toInt() != 0
      }

      override fun writeToParcel(out: Parcel, flags: Int) {
         super.writeToParcel(out, flags)
         // Stored as one byte: 1 for error and 0 otherwise.
         out.writeByte((if (errorState) 1 else 0).toByte())
      }

      companion object {
         @JvmField
         val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
            override fun createFromParcel(source: Parcel): SavedState {
               return SavedState(source)
            }

            override fun newArray(size: Int): Array<SavedState?> {
               return arrayOfNulls(size)
            }
         }
      }
   }

   companion object {

      /**
       * Called in UI thread
       */
      private fun restoreText(editText: EMAEditText, editable: Editable?) {
         editText.setText(editable)
      }

      /**
       * Called in UI thread
       */
      private fun handleTextChange(editText: EMAEditText, text: CharSequence) {
         editText.updateEndButton(text)
      }
   }
}

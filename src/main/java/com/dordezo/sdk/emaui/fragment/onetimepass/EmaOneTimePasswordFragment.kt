/*
 * Runs the screen where the user enters a six-digit one-time code sent to an email address, which
 * onCreate reads from the navigation arguments. A text watcher sends the code to the presenter as
 * soon as the field holds six characters. The overridden view callbacks then clear the field, show
 * an error or progress, pop back, or finish the activity with the result. From the second onResume
 * on, an empty field is filled from the clipboard when it holds a six-digit code that differs from
 * the last one submitted.
 */
package com.dordezo.sdk.emaui.fragment.onetimepass

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.evernote.android.state.StateReflection
import com.dordezo.sdk.emaui.base.BaseMvpFragment
import com.dordezo.sdk.emaui.model.EMAResult
import app.ui.binding.EmaOneTimePasswordBinding
import app.onetimepass.OneTimePasswordFragmentArgs
import app.auth.AuthFlowDirections
import app.onetimepass.OneTimePasswordPresenter
import app.onetimepass.OneTimePasswordView
import com.dordezo.keepsolidsmartdns.R.dimen as DimenIds
import com.dordezo.keepsolidsmartdns.R.drawable as DrawableRes
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import com.dordezo.keepsolidsmartdns.R.layout as LayoutRes
import app.ui.Analytics
import app.ui.UiUtils
import app.ui.EmaPreferences
import app.ui.KeyboardUtils
import app.ui.PresenterProvider
import app.ui.SimpleTextWatcher
import app.ui.getFloatResource
import app.ui.htmlToSpanned
import app.ui.setGone
import app.ui.setGuidelinePercent
import app.ui.setInsetPaddingAndMargins
import app.ui.setVisible
import app.ui.setVisibleOrGone

class EmaOneTimePasswordFragment : BaseMvpFragment<OneTimePasswordView, OneTimePasswordPresenter, EmaOneTimePasswordBinding>(), OneTimePasswordView {
    /**
     * Starts true so that the first onResume does not read the clipboard; that call sets it to
     * false.
     */
    @StateReflection
    private var skipClipboardFirstTime: Boolean = true
    /**
     * Holds the last six-character text sent to the presenter, whether it was typed or pasted, so
     * the same clipboard code is not filled in again after a failed attempt clears the field.
     */
    @StateReflection
    private var lastCodeFromClipboard: String? = null

    override var presenter: OneTimePasswordPresenter = PresenterProvider.getOneTimePasswordPresenter()

    override val layoutId: Int get() = LayoutRes.ema_fragment_ema_one_time_password

    override val softInputMode: Int get() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    /**
     * Assigned only when arguments exist, so reading it without them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var receivedEmail: String

    fun getLogin(): String = receivedEmail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            val args = OneTimePasswordFragmentArgs.fromBundle(bundle)
            receivedEmail = args.receivedEmail
        }
    }

    override fun onShowKeyboard() {
        super.onShowKeyboard()
        // Posted so the scroll runs after the resized layout has been measured.
        dataBinding.contentSV.post {
            dataBinding.contentSV.fullScroll(View.FOCUS_DOWN)
        }
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(dataBinding.otpET)
    }

    override fun onResume() {
        super.onResume()
        when (skipClipboardFirstTime) {
            true -> skipClipboardFirstTime = false
            false -> {
                // Fill an empty code field with a code copied to the clipboard
                dataBinding.otpET.post {
                    // Only an empty field is filled, so a code the user is part-way through typing
                    // is never overwritten.
                    when (dataBinding.otpET.text.toString().length) {
                        0 -> {
                            val codeFromClipboard = getCodeFromClipboard()
                            if (codeFromClipboard != null && codeFromClipboard.isNotEmpty()) {
                                when (lastCodeFromClipboard != codeFromClipboard) {
                                    // setText fires the text watcher, which sees six digits and
                                    // submits the code straight away.
                                    true -> dataBinding.otpET.setText(codeFromClipboard)
                                    false -> Unit
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first clip item whose trimmed text is exactly six digits, for example " 123456 "
     * gives "123456" while "12345a" is skipped. Returns null when there is no clipboard service,
     * no primary clip or no match. requireActivity throws if the fragment is detached.
     */
    fun getCodeFromClipboard(): String? {
        val it = (requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager) ?: return null
        if (!it.hasPrimaryClip()) return null
        return it.primaryClip?.let { primaryClip ->
            val pattern = Regex(PASSWORD_CLIPBOARD_REGEX)
            (0 until primaryClip.itemCount).firstNotNullOfOrNull { pos ->
                primaryClip.getItemAt(pos).text?.trim()
                    ?.takeIf { text -> text.matches(pattern) }
                    ?.toString()
            }
        }
    }

    /**
     * Always returns true, so the back event counts as handled even when backTV is hidden and
     * nothing is cancelled.
     */
    override fun onBackPressed(): Boolean {
        EmaPreferences.saveOneTimePasswordEmail(null)
        Analytics.getInstance().logEvent("clicked_back_on_confirmation")

        if (dataBinding.backTV.isVisible)
            presenter.cancel()

        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.getInstance().logEvent("screen_open_confirmation")

        dataBinding.rootCL.setInsetPaddingAndMargins(paddingTop = true)
        dataBinding.backTV.setInsetPaddingAndMargins(marginTop = true)
        dataBinding.usePasswordTV.setInsetPaddingAndMargins(marginTop = true)
        dataBinding.contentCL.setInsetPaddingAndMargins(marginBottom = true)
        dataBinding.titleTV.setInsetPaddingAndMargins(marginTop = true)
        dataBinding.topGuideline.setGuidelinePercent(requireContext(), resources.getFloatResource(DimenIds.ema_default_top_logo_guideline_percent))


        // Runs on every layout change of the scroll view, such as a keyboard resize. While the
        // code field has focus on a non-TV device, it scrolls to the bottom and keeps focus on the
        // field.
        dataBinding.contentSV.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            when (dataBinding.otpET.isFocused) {
                true -> dataBinding.contentSV.post {
                    when (UiUtils.isTelevision(context)) {
                        true -> Unit
                        false -> {
                            dataBinding.contentSV.fullScroll(View.FOCUS_DOWN)
                            dataBinding.otpET.requestFocus()
                        }
                    }
                }
                false -> Unit
            }
        }

        dataBinding.otpET.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_PREVIOUS -> hideKeyboard()
            }
            // Returning false lets the default editor action handling run as well.
            false
        }

        dataBinding.backTV.setOnClickListener {
            hideKeyboard()
            onBackPressed()
        }

        dataBinding.resendTV.setOnClickListener {
            Analytics.getInstance().logEvent("clicked_resend_code_on_confirmation")
            presenter.sendOneTimePassword(receivedEmail)
        }
        // The email is inserted into the format string and the result is parsed as HTML into
        // styled text.
        dataBinding.subtitleTV.text = String.format(getString(EmaStrings.S_EMA_EMAIL_HAS_BEEN_SENT), receivedEmail).htmlToSpanned()

        dataBinding.otpET.addTextChangedListener(object : SimpleTextWatcher {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit, including a clear, removes the error state.
                if (dataBinding.otpET.isErrorState())
                    setErrorVisible(false)

                when (text.length) {
                    // Only a length of exactly six submits. Typing a seventh character does not
                    // resubmit, and deleting back to six does.
                    6 -> {
                        hideKeyboard()
                        lastCodeFromClipboard = text.toString()
                        presenter.confirmPinCode(receivedEmail, text.toString())
                    }
                }
            }
        })

        // Clears the saved email and goes to the password flow with the email filled in.
        dataBinding.usePasswordTV.setOnClickListener {
            EmaPreferences.saveOneTimePasswordEmail(null)
            val action = AuthFlowDirections.actionUsePassword()
            action.setEmailInputValue(receivedEmail)
            action.setMode(1)
            findNavController().navigate(action)
        }
    }

    override fun onWrongCodeError() {
        // The field is cleared before the error is shown, because clearing fires the watcher, and
        // the watcher would otherwise hide the error again.
        dataBinding.otpET.setText("")
        setErrorVisible(true)
    }

    /**
     * Keeps the field's error state, the error text and the top image in step.
     */
    fun setErrorVisible(errorVisible: Boolean) {
        dataBinding.otpET.setErrorState(errorVisible)
        dataBinding.errorTV.setVisibleOrGone(errorVisible)
        dataBinding.topIV.setImageResource(
            when (errorVisible) {
                true -> DrawableRes.ema_top_image_email_confirmation_error
                false -> DrawableRes.ema_top_image_email_confirmation
            }
        )
    }

    override fun showError(message: String?) {
        // Clearing lets the user retype, and the next six characters are submitted again.
        dataBinding.otpET.setText("")
        super.showError(message)
    }

    override fun showProgress() {
        dataBinding.progressLayout.setVisible()
    }

    override fun hideProgress() {
        dataBinding.progressLayout.setGone()
    }

    override fun returnToAuthScreen() {
        findNavController().popBackStack()
    }

    override fun onConfirmed(emaResult: EMAResult) {
        // The activity result carries the EMAResult under the key "ema_auth_result", and then the
        // activity finishes.
        EmaPreferences.saveOneTimePasswordEmail(null)
        requireActivity().setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("ema_auth_result", emaResult)
        })
        requireActivity().finish()
    }

    companion object {
        /**
         * Anchored to exactly six digits; matches() requires the whole trimmed text to fit anyway.
         */
        private const val PASSWORD_CLIPBOARD_REGEX = "^([\\d]){6}$"
    }

}

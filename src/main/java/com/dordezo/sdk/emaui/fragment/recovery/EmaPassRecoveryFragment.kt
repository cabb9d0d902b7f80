/*
 * A password-recovery screen that takes an email address, passes it to the presenter, and updates
 * its views when the presenter reports progress, a wrong email or success. Any email passed in the
 * navigation arguments is read in onCreate and put into the field once the view exists. Showing or
 * hiding the keyboard moves a bottom guideline, and showing it also scrolls the content to the
 * end. On success the form changes into a sent state whose sign-in link opens password login with
 * the email that was typed.
 */
package com.dordezo.sdk.emaui.fragment.recovery

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.navigation.fragment.findNavController
import com.dordezo.sdk.emaui.base.BaseMvpFragment
import app.ui.binding.EmaFragmentEmaPassRecoveryBinding
import app.auth.AuthFlowDirections
import app.recovery.EmaPassRecoveryFragmentArgs
import app.recovery.ForgotPasswordPresenter
import app.recovery.ForgotPasswordView
import com.dordezo.keepsolidsmartdns.R.dimen as DimenIds
import com.dordezo.keepsolidsmartdns.R.drawable as DrawableRes
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import com.dordezo.keepsolidsmartdns.R.layout as LayoutRes
import app.ui.Analytics
import app.ui.KeyboardUtils
import app.ui.PresenterProvider
import app.ui.getFloatResource
import app.ui.setGone
import app.ui.setGuidelinePercent
import app.ui.setInsetPaddingAndMargins
import app.ui.setVisible

class EmaPassRecoveryFragment : BaseMvpFragment<ForgotPasswordView, ForgotPasswordPresenter, EmaFragmentEmaPassRecoveryBinding>(), ForgotPasswordView {

    /**
     * Set only from the navigation arguments in onCreate, and stays null when the fragment has no
     * arguments bundle.
     */
    private var prefilledEmail: String? = null

    override var presenter: ForgotPasswordPresenter = PresenterProvider.getForgotPasswordPresenter()

    override val layoutId: Int
        get() = LayoutRes.ema_fragment_ema_pass_recovery

    override val softInputMode: Int
        get() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read here so the value is ready before onViewCreated fills the email
        // field.
        arguments?.let { bundle ->
            val args = EmaPassRecoveryFragmentArgs.fromBundle(bundle)
            prefilledEmail = args.email
        }
    }

    override fun onHideKeyboard() {
        super.onHideKeyboard()
        dataBinding.bottomGuideline.setGuidelinePercent(resources.getFloatResource(DimenIds.ema_default_bottom_guideline_percent))
    }

    override fun onShowKeyboard() {
        super.onShowKeyboard()
        dataBinding.bottomGuideline.setGuidelinePercent(resources.getFloatResource(DimenIds.ema_default_bottom_guideline_percent_with_keyboard))
        // The scroll is posted so it runs after the current message, letting the resize from
        // SOFT_INPUT_ADJUST_RESIZE apply first.
        dataBinding.contentScroll.post { scrollToBottom() }
    }

    override fun onBackPressed(): Boolean {
        Analytics.getInstance().logEvent("clicked_back_on_forgot_password")
        return super.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.getInstance().logEvent("screen_open_forgot_password")

        dataBinding.rootCL.setInsetPaddingAndMargins(paddingTop = true)
        dataBinding.backTV.setInsetPaddingAndMargins(marginTop = true)
        dataBinding.contentCL.setInsetPaddingAndMargins(paddingBottom = true)
        dataBinding.titleTV.setInsetPaddingAndMargins(marginTop = true)
        dataBinding.topGuideline.setGuidelinePercent(requireContext(), resources.getFloatResource(DimenIds.ema_default_top_logo_guideline_percent))

        dataBinding.backTV.setOnClickListener { navigateBack() }
        dataBinding.sendTV.setOnClickListener { submitEmail() }
        // TextUtils.isEmpty is true for both null and "", so in either case the field is left as
        // it is.
        if (!TextUtils.isEmpty(prefilledEmail)) dataBinding.emailET.setText(prefilledEmail)
        // Returning false means the action is not consumed, so the default IME handling still runs
        // after submitEmail.
        dataBinding.emailET.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) submitEmail()
            false
        }
        dataBinding.signInTV.setOnClickListener { openPasswordLogin() }
    }

    private fun navigateBack() {
        requireActivity().onBackPressed()
    }

    private fun scrollToBottom() {
        dataBinding.contentScroll.fullScroll(View.FOCUS_DOWN)
    }

    private fun submitEmail() {
        presenter.submitEmail(dataBinding.emailET.text.toString())
    }

    private fun openPasswordLogin() {
        // The current field text, which may be empty, goes to the password-login destination
        // together with mode 1.
        val action = AuthFlowDirections.actionUsePassword().apply {
            setEmailInputValue(dataBinding.emailET.text.toString())
            setMode(1)
        }

        findNavController().navigate(action)
    }

    /**
     * The presenter decides when the email is wrong; this method only flags the field and moves
     * focus to it.
     */
    override fun showWrongEmail() {
        dataBinding.emailET.errorState = true
        dataBinding.emailET.requestFocus()
    }

    /**
     * Only switches the views back; the text typed earlier stays in the field.
     */
    fun changeEmail() {
        showEmailInputState()
    }

    override fun onRecoverySuccess() {
        showEmailSentState()
    }

    override fun showProgress() {
        dataBinding.progressLayout.setVisible()
    }

    override fun hideProgress() {
        dataBinding.progressLayout.setGone()
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(dataBinding.emailET)
    }

    fun openEmailClient() {
        // ACTION_MAIN with CATEGORY_APP_EMAIL opens an email app's main screen instead of
        // composing a message, and the chooser lets the user pick the app. If none can handle it,
        // startActivity throws ActivityNotFoundException, which is caught here and shown through
        // showError.
        val mailIntent = Intent(Intent.ACTION_MAIN)
        mailIntent.addCategory(Intent.CATEGORY_APP_EMAIL)
        try {
            val intent = Intent.createChooser(mailIntent, "Choose client")
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showError("No email app found!")
        }
    }

    // Switches the screen to the confirmation that the recovery mail was sent.
    fun showEmailSentState() {
        dataBinding.backTV.setGone()
        dataBinding.topImage.setImageResource(DrawableRes.ema_top_image_forgot_password_success_send)
        dataBinding.emailSentTV.setVisible()
        dataBinding.subtitleLabel.setText(EmaStrings.S_EMA_RECOVERY_MAIL_SENT)
        // The email field is only hidden and its text is kept, so the sign-in link made visible
        // below still passes the typed address to openPasswordLogin.
        dataBinding.emailET.setGone()
        dataBinding.sendTV.setGone()
        dataBinding.signInTV.setVisible()
    }

    // Switches the screen back to the email input form.
    fun showEmailInputState() {
        // Each view here is set to the opposite of showEmailSentState, so calling the two in turn
        // switches the screen cleanly between its states.
        dataBinding.backTV.setVisible()
        dataBinding.topImage.setImageResource(DrawableRes.ema_top_image_forgot_password_input)
        dataBinding.emailSentTV.setGone()
        dataBinding.subtitleLabel.setText(EmaStrings.S_EMA_ENTER_EMAIL_TO_SEND_LINK)
        dataBinding.emailET.setVisible()
        dataBinding.sendTV.setVisible()
        dataBinding.signInTV.setGone()
    }

    /**
     * Writes straight to the bound field, so it must only be called while the view and its binding
     * exist.
     */
    fun setEmail(email: String) {
        dataBinding.emailET.setText(email)
    }
}

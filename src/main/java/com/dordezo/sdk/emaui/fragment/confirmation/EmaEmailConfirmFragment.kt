/*
 * Runs an email confirmation screen where the user types a six-digit code, resends the email,
 * skips, or goes back. Navigation arguments are read in onCreate and views are wired in
 * onViewCreated. User actions go to a ConfirmationPresenter, which answers through the
 * ConfirmationView overrides here: progress, errors, confirmation, skipping and returning to the
 * auth screen. A confirmed or skipped result finishes the host activity with RESULT_OK and the
 * EMAResult under "ema_auth_result". The presenter is asked to check confirmation on resume and to
 * cancel its timer on stop.
 */
package com.dordezo.sdk.emaui.fragment.confirmation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import app.ui.binding.EmaFragmentEmaEmailConfirmBinding
import com.dordezo.sdk.emaui.activity.EmaAuthActivity
import com.dordezo.sdk.emaui.base.BaseMvpFragment
import com.dordezo.sdk.emaui.model.EMAResult
import app.emailconfirm.ConfirmationPresenter
import app.emailconfirm.ConfirmationView
import app.emailconfirm.EmaEmailConfirmFragmentArgs
import com.dordezo.keepsolidsmartdns.R.dimen as DimenIds
import com.dordezo.keepsolidsmartdns.R.drawable as DrawableRes
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import com.dordezo.keepsolidsmartdns.R.layout as LayoutRes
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

class EmaEmailConfirmFragment :
    BaseMvpFragment<ConfirmationView, ConfirmationPresenter, EmaFragmentEmaEmailConfirmBinding>(),
    ConfirmationView {

    /**
     * Obtained from PresenterProvider when the fragment is constructed, before any view exists.
     */
    override var presenter: ConfirmationPresenter = PresenterProvider.getConfirmationPresenter()

    private var email: String? = null
    /**
     * Starts from the navigation argument but is also set to true by onResume, so it acts as state
     * across resumes.
     */
    private var needToCheckImmediately = false
    private var skipDisallowed = false
    private var afterMergeRegister = false
    private var fromAuth = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its default, including a null email, which the later
        // email!! calls would reject.
        arguments?.let {
            val args = EmaEmailConfirmFragmentArgs.fromBundle(it)
            email = args.email
            needToCheckImmediately = args.needToCheckImmediately
            skipDisallowed = args.skipDisallowed
            afterMergeRegister = args.afterMergeRegister
            fromAuth = args.fromAuth
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dataBinding.rootCL.setInsetPaddingAndMargins(paddingTop = true)

        dataBinding.backTV.setInsetPaddingAndMargins(marginTop = true)
        dataBinding.skipTV.setInsetPaddingAndMargins(marginTop = true)

        dataBinding.contentCL.setInsetPaddingAndMargins(paddingBottom = true)

        dataBinding.titleTV.setInsetPaddingAndMargins(marginTop = true)

        dataBinding.topGuideline.setGuidelinePercent(requireContext(), resources.getFloatResource(DimenIds.ema_default_top_logo_guideline_percent))

        dataBinding.skipTV.setOnClickListener { onSkipClick() }
        // Only the starting visibility; the presenter can change it later through setSkipEnabled.
        setSkipEnabled(!skipDisallowed)

        dataBinding.backTV.setOnClickListener { onBackClick() }

        dataBinding.resendTV.setOnClickListener { onResendClick() }

        // The string resource is a format pattern that gets the email, and the formatted text is
        // then parsed as HTML.
        dataBinding.descriptionTV.text =
            getString(EmaStrings.S_EMA_EMAIL_HAS_BEEN_SENT).format(email).htmlToSpanned()

        dataBinding.pinView.addTextChangedListener(object : SimpleTextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clears the error once the pin view reports a complete entry, before the length
                // check below sends the code.
                if (dataBinding.pinView.isComplete()) {
                    setErrorVisible(false)
                }
                // A full code has been entered
                if (s.length == 6) {
                    hideKeyboard()
                    // Sends the email and the typed code together; clearing the pin after an error
                    // fires this listener with length 0, so nothing is sent again.
                    presenter.verifyPinCode(email!!, s.toString())
                }
            }
        })
    }

    /**
     * Keeps three views in step: the pin view's error style, the error message, and the top image,
     * which switches between the error and normal pictures.
     */
    fun setErrorVisible(isVisible: Boolean) {
        dataBinding.pinView.setErrorState(isVisible)
        dataBinding.errorTV.setVisibleOrGone(isVisible)
        dataBinding.topImageIV.setImageResource(if (isVisible) DrawableRes.ema_top_image_email_confirmation_error else DrawableRes.ema_top_image_email_confirmation)
    }

    override fun onShowKeyboard() {
        super.onShowKeyboard()
        // Posted instead of run directly, so the scroll waits for the view's message queue.
        dataBinding.scrollView.post {
            scrollToBottom()
        }
    }

    private fun scrollToBottom() {
        dataBinding.scrollView.fullScroll(View.FOCUS_DOWN)
    }

    override fun onResume() {
        super.onResume()
        // Passed to the presenter on every resume, before any confirmation check.
        presenter.setGuestMergeRegistration(afterMergeRegister)
        // Unless asked to check right away, the first resume skips the check and later ones do it
        if (needToCheckImmediately) {
            presenter.checkConfirmation()
        } else {
            needToCheckImmediately = true
        }
    }

    private fun onResendClick() {
        presenter.resendConfirmationEmail(email!!)
    }

    private fun onSkipClick() {
        hideKeyboard()
        presenter.refreshUserInfo()
    }

    private fun onBackClick() {
        hideKeyboard()
        onBackPressed()
    }

    /**
     * Always returns true. After showSuccessState has hidden backTV, a back press neither calls
     * cancelAndLogout nor goes any further.
     */
    override fun onBackPressed(): Boolean {
        if (dataBinding.backTV.isVisible) {
            presenter.cancelAndLogout()
        }
        return true
    }

    /**
     * Puts the result on the hosting activity and finishes it, which closes every screen in that
     * activity.
     */
    private fun returnResult(emaResult: EMAResult) {
        val result = Intent()
        result.putExtra("ema_auth_result", emaResult)
        requireActivity().setResult(Activity.RESULT_OK, result)
        requireActivity().finish()
    }

    override val layoutId: Int
        get() = LayoutRes.ema_fragment_ema_email_confirm

    /**
     * The window resizes for the keyboard, and onShowKeyboard then scrolls the content to the
     * bottom.
     */
    override val softInputMode: Int
        get() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override fun returnToAuthScreen() {
        if (fromAuth) {
            // Only when opened from the auth flow does this pop back to it; otherwise the host
            // must be an EmaAuthActivity, or the cast throws ClassCastException.
            NavHostFragment.findNavController(this).popBackStack()
        } else {
            (requireActivity() as EmaAuthActivity).navigateToStart()
        }
    }

    override fun showProgress() {
        dataBinding.progressLayout.setVisible()
    }

    override fun hideProgress() {
        dataBinding.progressLayout.setGone()
    }

    override fun onConfirmed(emaResult: EMAResult) {
        showSuccessState { returnResult(emaResult) }
    }

    override fun onWrongCodeError() {
        // Empties the pin so the user starts a new code. Because the text is shorter than six
        // characters, no verification is sent.
        dataBinding.pinView.setText("")
        setErrorVisible(true)
    }

    override fun showError(message: String?) {
        dataBinding.pinView.setText("")
        super.showError(message)
    }

    /**
     * Replaces the input screen with a success screen. The pin, resend, skip and back controls are
     * hidden, and the continue button runs the given listener, which onConfirmed uses to return
     * the result.
     */
    fun showSuccessState(onContinueClickListener: View.OnClickListener) {
        hideKeyboard()
        dataBinding.backTV.setGone()
        dataBinding.topImageIV.setImageResource(DrawableRes.ema_top_image_email_confirmation_success)
        dataBinding.congratulationsTV.setVisible()
        dataBinding.descriptionTV.setText(EmaStrings.S_EMA_YOU_SUCESSFULLY_CREATED)
        dataBinding.pinView.setGone()
        dataBinding.resendTV.setGone()
        // Besides being hidden, resend is made non-clickable.
        dataBinding.resendTV.isClickable = false
        dataBinding.continueTV.setVisible()
        dataBinding.continueTV.setOnClickListener(onContinueClickListener)
        dataBinding.skipTV.setGone()
        dataBinding.orTV.setGone()
        dataBinding.errorTV.setGone()
    }

    override fun setSkipEnabled(isSkipEnabled: Boolean) {
        dataBinding.skipTV.setVisibleOrGone(isSkipEnabled)
    }

    override fun onSkipped(emaResult: EMAResult) {
        returnResult(emaResult)
    }

    override fun onStop() {
        super.onStop()
        // Stops the presenter's timer whenever the fragment is no longer visible.
        presenter.cancelTimer()
    }

    override fun hideKeyboard() {
        // Uses the pin view to hide the keyboard, so it depends on the binding still existing.
        KeyboardUtils.hideKeyboard(dataBinding.pinView)
    }
}

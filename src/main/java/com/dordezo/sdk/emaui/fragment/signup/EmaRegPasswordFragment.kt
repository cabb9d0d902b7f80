/*
 * Collects the password for an account whose email comes in the navigation arguments, checks its
 * strength as the user types and asks the presenter to register. onCreate must run first, because
 * onViewCreated and every register call read the email it stores. Text edits and focus changes
 * send the password to presenter.checkPassword, and setPassCheckResults updates the strength view
 * and the field's error state. The Done key or the sign-up button calls presenter.register, and
 * the RegistrationView callbacks then finish the activity, open the confirmation screen or show an
 * error. updateIndicators and animateStrength share heightAnimator, which grows or shrinks the
 * strength view.
 */
package com.dordezo.sdk.emaui.fragment.signup

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.navigation.fragment.findNavController
import app.ui.binding.RegistrationBinding
import com.dordezo.sdk.emaui.base.BaseMvpFragment
import com.dordezo.sdk.emaui.model.EMAResult
import com.dordezo.sdk.emaui.ui.EMAPassStrengthView
import app.registration.EmaRegPasswordFragmentArgs
import app.auth.AuthFlowDirections
import app.registration.RegistrationPresenter
import app.registration.RegistrationView
import com.dordezo.keepsolidsmartdns.R
import app.ui.Analytics
import app.ui.EmaPreferences
import app.ui.KeyboardUtils
import app.ui.PasswordValidator.PasswordStrength
import app.ui.PresenterProvider
import app.ui.SimpleTextWatcher
import app.ui.getFloatResource
import app.ui.htmlToSpanned
import app.ui.setGone
import app.ui.setGuidelinePercent
import app.ui.setInsetPaddingAndMargins
import app.ui.setVisible

/**
 * Sign up password fragment
 *
 * User should enter password to register account.
 */

class EmaRegPasswordFragment: BaseMvpFragment<RegistrationView, RegistrationPresenter, RegistrationBinding>(), RegistrationView {

    /**
     * Taken from PresenterProvider when the fragment is constructed, before any view exists.
     */
    override var presenter: RegistrationPresenter =
        PresenterProvider.getRegistrationPresenter()

    /**
     * Set only in onCreate when arguments exist; without arguments, reading login or filling
     * emailLabel throws UninitializedPropertyAccessException.
     */
    private lateinit var receivedEmail: String
    private var affiliateClickId: String? = null
    private var marketingAccepted = false
    /**
     * Holds the running height animation so that the next call can cancel it before starting
     * another.
     */
    private var heightAnimator: ValueAnimator? = null
    /**
     * Guards the cancel-and-replace of heightAnimator inside animateStrength.
     */
    private val lock = Any()

    /**
     * Used as the login in both register calls and has the same value as the email shown in
     * emailLabel.
     */
    val login: String
        get() = receivedEmail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With null arguments all three fields keep their defaults and receivedEmail stays
        // uninitialised.
        arguments?.let { args ->
            val safeArgs = EmaRegPasswordFragmentArgs.fromBundle(args)
            receivedEmail = safeArgs.receivedEmail
            affiliateClickId = safeArgs.affiliateClickId
            marketingAccepted = safeArgs.marketingAccepted
        }
    }

    /**
     * Always returns true, so the back press counts as handled; the presenter is cancelled only
     * while backTV is visible.
     */
    public override fun onBackPressed(): Boolean {
        Log.i(LOG_TAG, "should handle onBackPressed")
        Analytics.getInstance().logEvent("clicked_back_on_pass_signup")
        if (dataBinding.backTV.visibility == View.VISIBLE) {
            presenter.cancel()
        }
        return true
    }

    /**
     * Returns the result to the calling activity under the "ema_auth_result" extra with RESULT_OK,
     * then closes the whole activity rather than popping this fragment.
     */
    override fun onRegistered(emaResult: EMAResult) {
        val intent = Intent()
        intent.putExtra("ema_auth_result", emaResult)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    /**
     * The scroll is posted so that it runs after the window has been resized for the keyboard,
     * which lets fullScroll reach the new bottom.
     */
    override fun onShowKeyboard() {
        super.onShowKeyboard()
        dataBinding.contentScroll.post {
            dataBinding.contentScroll.fullScroll(View.FOCUS_DOWN)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.getInstance().logEvent("screen_open_confirmation")

        // Initial focus makes the field's focus listener run, which expands the strength view and
        // shows the keyboard.
        dataBinding.passwordField.requestFocus()

        dataBinding.rootCL.setInsetPaddingAndMargins(paddingTop = true)
        dataBinding.backTV.setInsetPaddingAndMargins(marginTop = true)
        dataBinding.contentCL.setInsetPaddingAndMargins(paddingBottom = true)
        dataBinding.titleTV.setInsetPaddingAndMargins(marginTop = true)

        dataBinding.topGuideline.setGuidelinePercent(
            requireContext(),
            resources.getFloatResource(R.dimen.ema_default_top_logo_guideline_percent)
        )

        dataBinding.emailLabel.text = receivedEmail
        // Without LinkMovementMethod the links in the spanned HTML text would show but would not
        // respond to taps.
        dataBinding.termsLabel.movementMethod = LinkMovementMethod.getInstance()
        dataBinding.termsLabel.text = getString(R.string.S_EMA_BY_CONTINUING_YOU_AGREE).htmlToSpanned()

        // These clicks pass true, so they collapse the indicators.
        dataBinding.rootCL.setOnClickListener { updateIndicators(true) }
        dataBinding.contentCL.setOnClickListener { updateIndicators(true) }
        // Connects the three indicator views to the strength view, so that setting its result also
        // updates them.
        dataBinding.passStrengthView.bindIndicators(dataBinding.indicator1, dataBinding.indicator2, dataBinding.indicator3)
        dataBinding.passStrengthView.setOnClickListener { updateIndicators(true) }
        dataBinding.backTV.setOnClickListener {
            hideKeyboard()
            onBackPressed()
        }
        // On a focus change the check is called with true, while text edits pass false, so the
        // presenter can tell the two cases apart.
        dataBinding.passwordField.setOnFocusChangeListener { v, hasFocus ->
            updateIndicators()
            toggleKeyboard(v, hasFocus)
            presenter.checkPassword(dataBinding.passwordField.text.toString(), true)
        }
        dataBinding.passwordField.addTextChangedListener(object: SimpleTextWatcher {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                updateIndicators()
                presenter.checkPassword(text, false)
            }
        })
        dataBinding.passwordField.setOnClickListener { updateIndicators() }
        // Returns false, so the keyboard's own Done handling still runs after the register
        // request.
        dataBinding.passwordField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                presenter.register(
                    login = login,
                    password = dataBinding.passwordField.text.toString(),
                    marketingMailingAccepted = true,
                    afClickId = affiliateClickId
                )
            }
            false
        }
        dataBinding.signUpButton.setOnClickListener {
            presenter.register(
                login = login,
                password = dataBinding.passwordField.text.toString(),
                marketingMailingAccepted = true,
                afClickId = affiliateClickId
            )
        }
    }

    override fun openConfirmScreen(
        login: String,
        afterManualAttempt: Boolean,
        required: Boolean,
        afterMerge: Boolean
    ) {
        Log.i(LOG_TAG, "openConfirmScreen")
        EmaPreferences.saveLastAuthState(2)
        // Clears the password before navigating, so it is not shown if the user comes back to this
        // screen.
        dataBinding.passwordField.setText("")
        val directions = AuthFlowDirections.actionConfirmEmail()
        directions.setEnteredEmailAddress(login)
        // An immediate check is requested only when registration did not come from a manual attempt.
        directions.setNeedToCheckImmediately(!afterManualAttempt)
        directions.setConfirmationRequired(required)
        directions.setAfterMergeRegister(afterMerge)
        directions.setFromAuth(true)
        // The confirm-email screen receives the login and the three flags set above.
        findNavController().navigate(directions)
    }

    override fun setPassCheckResults(
        results: PasswordStrength,
        passwordFocusLost: Boolean
    ) {
        // An empty field that has just lost focus only updates the strength view and never gets an
        // error. Otherwise the error state changes only while the field is unfocused. For example,
        // typing "ab" with focus leaves errorState as it is, but leaving the field with an invalid
        // password sets it to true.
        if (passwordFocusLost && dataBinding.passwordField.text.isNullOrEmpty()) {
            dataBinding.passStrengthView.result = results
        } else {
            if (!dataBinding.passwordField.hasFocus()) {
                dataBinding.passwordField.errorState = !results.isValid()
            }
            dataBinding.passStrengthView.result = results
        }
    }

    override fun showEmptySignupPass() {
        dataBinding.passwordField.errorState = true
        dataBinding.passwordField.requestFocus()
    }

    override fun showSignUpPassNotPassError() {
        dataBinding.passwordField.errorState = true
        dataBinding.passwordField.requestFocus()
    }

    /**
     * Focus goes back to the field but the keyboard is hidden, so the message from showError is
     * not covered by it.
     */
    override fun showWrongSignupPassword() {
        dataBinding.passwordField.errorState = true
        dataBinding.passwordField.requestFocus()
        KeyboardUtils.hideKeyboard(dataBinding.passwordField)
        showError(R.string.S_EMA_PASS_INVALID_SYMBOLS)
    }

    override fun showError(message: String?) {
        super.showError(message)
    }

    override fun showProgress() {
        dataBinding.progressLayout.setVisible()
    }

    override fun hideProgress() {
        dataBinding.progressLayout.setGone()
    }

    override val layoutId: Int
        get() = R.layout.ema_fragment_reg_password

    /**
     * Resizing the window for the keyboard is what gives onShowKeyboard a shorter scroll view to
     * scroll to the bottom of.
     */
    override val softInputMode: Int
        get() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(dataBinding.passwordField)
    }

    override fun returnToAuthScreen() {
        findNavController().popBackStack()
    }

    /**
     * Showing the keyboard goes through the nullable context and does nothing when the fragment is
     * detached, but hiding it uses requireActivity, which throws in that case.
     */
    fun toggleKeyboard(view: View?, focused: Boolean) {
        view?.let {
            if (focused) {
                Log.d(LOG_TAG, "$it $focused")
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
            } else {
                Log.d(LOG_TAG, "$it $focused")
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }
    }

    /**
     * Shows the strength indicators and expands the pass strength view [EMAPassStrengthView]
     * while the password field has focus, and collapses it otherwise or when [forceHide] is set.
     */
    fun updateIndicators(forceHide: Boolean = false) {
        // forceHide never hides indicatorsLL; it only collapses the strength view.
        if (!forceHide) {
            dataBinding.indicatorsLL.setVisible()
        }
        // The view expands only when no collapse is forced and the password field has focus; every
        // other case animates it to zero height.
        animateStrength(!forceHide && dataBinding.passwordField.hasFocus())
    }

    fun animateStrength(visible: Boolean) {
        // Posting defers the work until after layout, because before that passwordField.width is 0
        // and the measurement would be wrong.
        dataBinding.passwordField.post {
            synchronized(lock) {
                Log.d(LOG_TAG, "animatePasswordStrength visible=$visible")
                // Cancelling first stops two animators from writing the same height in turns.
                heightAnimator?.cancel()
                heightAnimator = if (visible) {
                    val width = dataBinding.passwordField.width
                    Log.d(LOG_TAG, "animatePasswordStrength visible=$visible dataBinding.emailET.width=$width")
                    // An exact width with no height limit gives the view's natural height at that
                    // width. For example, a width of 900 px might measure 120 px, and the
                    // animation then runs from the current height to 120.
                    dataBinding.passStrengthView.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.UNSPECIFIED
                    )
                    val measuredHeight = dataBinding.passStrengthView.measuredHeight
                    Log.d(LOG_TAG, "animatePasswordStrength visible=$visible height=${dataBinding.passStrengthView.height} measuredHeight=$measuredHeight")
                    ValueAnimator.ofInt(dataBinding.passStrengthView.height, measuredHeight)
                } else {
                    Log.d(LOG_TAG, "animatePasswordStrength visible=$visible height=${dataBinding.passStrengthView.height}")
                    // Collapses from whatever height the view has now, including a height left by
                    // a cancelled expansion.
                    ValueAnimator.ofInt(dataBinding.passStrengthView.height, 0)
                }
                heightAnimator?.let {
                    // Each change takes 400 ms and slows down towards its end.
                    it.duration = 400
                    it.interpolator = DecelerateInterpolator()
                    it.addUpdateListener { animator ->
                        val animatedValue = animator.animatedValue as Int
                        Log.d(LOG_TAG, "animatePasswordStrength visible=$visible animatedValue=$animatedValue")
                        // Setting layoutParams again on every frame makes the view lay itself out
                        // with the new height.
                        val layoutParams = dataBinding.passStrengthView.layoutParams
                        layoutParams.height = animatedValue
                        dataBinding.passStrengthView.layoutParams = layoutParams
                    }
                    it.start()
                }
            }
        }
    }
}

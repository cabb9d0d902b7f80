/*
 * Drives an email-first sign-in screen with three UI modes (main, sign-in and sign-up), tracked in
 * currentState and redrawn by handleState and the show/enter methods. onCreate copies navigation
 * arguments into fields. onViewCreated wires every button, field and link to the presenter, then
 * starts the flow: it reports the state to the presenter and may auto sign in, log out or jump to
 * the one-time-password screen. The presenter answers through the EmaAuthView callbacks, which
 * mark field errors, toggle progress, navigate via AuthFlowDirections, or return the result to the
 * host activity. xAuthDialogShowed keeps the cross-auth account picker from reappearing once it
 * has been used, dismissed or suppressed.
 */
package com.dordezo.sdk.emaui.fragment.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.evernote.android.state.StateReflection
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.AccountManagerHelper
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.KSStringProviderManager
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.StringUtils
import com.dordezo.sdk.emaui.activity.EmaAuthActivity
import com.dordezo.sdk.emaui.base.BaseMvpFragment
import com.dordezo.sdk.emaui.fragment.webview.EmaSimpleWebViewFragment
import com.dordezo.sdk.emaui.model.EMAResult
import com.dordezo.keepsolidsmartdns.R.dimen as DimenIds
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import com.dordezo.keepsolidsmartdns.R.id as EmaViewIds
import com.dordezo.keepsolidsmartdns.R.layout as LayoutRes
import playservices.GoogleServicesAvailability
import app.auth.AuthFlowDirections
import app.auth.EmaAuthContract
import app.auth.EmaAuthFragmentArgs
import app.auth.EmaAuthView
import app.ui.Analytics
import app.ui.CrossAuthDialogs
import app.ui.EmaPreferences
import app.ui.KeyboardUtils
import app.ui.PresenterProvider
import app.ui.UiUtils
import app.ui.binding.EmaAuthBinding
import app.ui.getFloatResource
import app.ui.htmlToSpanned
import app.ui.linkifyUrls
import app.ui.scrollToView
import app.ui.setGone
import app.ui.setGuidelinePercent
import app.ui.setInsetPaddingAndMargins
import app.ui.setInvisible
import app.ui.setVisible
import app.ui.setVisibleOrGone

class EmaAuthFragment : BaseMvpFragment<EmaAuthView, EmaAuthContract, EmaAuthBinding>(), EmaAuthView {

    /**
     * Cross-auth account picker currently on screen; kept so it is not stacked twice and can be
     * dismissed before navigating to email confirmation.
     */
    @JvmField
    var accountSelectDialog: AlertDialog? = null

    /**
     * Decides whether the skip button shows in the main and sign-up states.
     */
    @JvmField
    var guestLoginAvailable = false

    /**
     * Passed through to the guest, purchase, sign-up and password-registration calls; may be null.
     */
    @JvmField
    var affiliateClickId: String? = null

    /**
     * One-shot request read from the arguments; consumed by the logout in onViewCreated and then
     * reset.
     */
    @JvmField
    var needToLogout = false

    /**
     * Credentials for an automatic email sign-in; both must be non-empty, and both are cleared
     * after first use so a recreated view does not sign in again.
     */
    @JvmField
    var initialLogin: String? = null

    @JvmField
    var initialPassword: String? = null

    /**
     * Only fills the email field; it never starts a sign-in.
     */
    @JvmField
    var prefilledLogin: String? = null

    /**
     * When non-empty, the skip button authorizes with this purchase instead of a plain guest
     * login.
     */
    @JvmField
    var purchaseData: String? = null

    /**
     * One of the AUTH_TYPE_* constants; any value other than email starts a social login on view
     * creation.
     */
    @JvmField
    var authType = AUTH_TYPE_EMAIL

    /**
     * True once the account picker has been handled or suppressed; annotated so the android-state
     * library keeps it across instance-state saves.
     */
    @StateReflection
    private var xAuthDialogShowed = false

    /**
     * One of the STATE_* constants; most listeners branch on it, and it is written to
     * EmaPreferences on every handleState call.
     */
    @StateReflection
    private var currentState = STATE_NONE

    override val layoutId: Int
        get() = LayoutRes.ema_fragment_auth

    /**
     * Resizing the window for the keyboard lets onShowKeyboard scroll the proceed button into the
     * reduced space.
     */
    override val softInputMode: Int
        get() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override lateinit var presenter: EmaAuthContract

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is assigned before super.onCreate, so the lateinit property is already set
        // when the base class's onCreate runs.
        presenter = PresenterProvider.getAuthPresenter()
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            val safeArgs = EmaAuthFragmentArgs.fromBundle(args)
            guestLoginAvailable = safeArgs.guestLoginAvailable
            affiliateClickId = safeArgs.affiliateClickId
            needToLogout = safeArgs.needToLogout
            initialLogin = safeArgs.initialLogin
            initialPassword = safeArgs.initialPassword

            authType = safeArgs.authType
            prefilledLogin = safeArgs.prefilledLogin
            purchaseData = safeArgs.purchaseData

            // STATE_NONE (-1) from the arguments leaves currentState as it already is; any other
            // value replaces it.
            val initialState = safeArgs.initialState
            if (initialState != STATE_NONE) {
                currentState = initialState
            }
            // -1 from the arguments means no type was chosen, so it falls back to email; for
            // example, authType -1 becomes AUTH_TYPE_EMAIL (0).
            if (authType == -1) {
                authType = AUTH_TYPE_EMAIL
            }
            // A value that is already true is never reset here; otherwise the picker is suppressed
            // when logging out, when the arguments ask to ignore it once, or when a
            // one-time-password email is stored.
            if (!xAuthDialogShowed) {
                xAuthDialogShowed = needToLogout || safeArgs.ignoreXauthFirstTime || EmaPreferences.hasOneTimePasswordEmail()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies window-inset padding or margins to the scroll content and to the top-row views.
        dataBinding.contentSV.setInsetPaddingAndMargins(false, false, false, true, false, false)
        dataBinding.backTV.setInsetPaddingAndMargins(false, false, true, false, false, false)
        dataBinding.skipTV.setInsetPaddingAndMargins(false, false, true, false, false, false)
        dataBinding.logoIV.setInsetPaddingAndMargins(false, false, true, false, false, false)
        dataBinding.topGuideline.setGuidelinePercent(requireContext(),
                resources.getFloatResource(DimenIds.ema_default_top_logo_guideline_percent))
        KeyboardUtils.setupKeyboardHiding(requireActivity())
        // Runs before handleAuthState below, so a sign-up request from the host activity is the
        // state the presenter receives.
        restoreSignUpFromActivity()

        // Any availability result other than 0 hides the Google sign-in button.
        if (GoogleServicesAvailability.getInstance().checkAvailability(requireContext()) != 0) {
            dataBinding.googleIV.setGone()
        }
        dataBinding.backTV.setOnClickListener {

            requireActivity().onBackPressed()
        }
        dataBinding.skipTV.setOnClickListener {

            // Only the analytics event differs between states; the skip action itself is the same.
            if (currentState == STATE_MAIN) {
                Analytics.getInstance().logEvent("clicked_skip_on_main_auth_screen")
            } else {
                Analytics.getInstance().logEvent("clicked_skip_on_sign_in_screen")
            }
            // Purchase data goes with the skip. Empty or null purchase data falls back to a plain skip.
            if (!TextUtils.isEmpty(purchaseData)) {
                presenter.authorizeWithPurchase(purchaseData!!, affiliateClickId)
            } else {
                presenter.loginTemporary(affiliateClickId)
            }
        }

        // On losing focus, a non-empty but invalid email is flagged, while an empty field is left
        // unflagged. On gaining focus, the keyboard is shown unless the device is a TV. Proceed
        // stays enabled in sign-in even with no email text, because the email field is hidden
        // there.
        dataBinding.emailET.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->

            if (!hasFocus) {
                if (dataBinding.emailET.text.toString().trim().isNotEmpty()
                        && !presenter.isValidEmail(dataBinding.emailET.text.toString().trim())) {
                    dataBinding.emailET.errorState = true
                }
            } else if (!UiUtils.isTelevision(context)) {
                KeyboardUtils.showKeyboard(v)
            }
            toggleKeyboard(v, hasFocus)
            dataBinding.proceedTV.isEnabled = !TextUtils.isEmpty(dataBinding.emailET.text)
                    || currentState == STATE_SIGN_IN
        })
        dataBinding.emailET.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {

                // Same enable rule as the focus listener, re-evaluated on every edit; for example,
                // clearing the text in the main state disables proceed.
                dataBinding.proceedTV.isEnabled = !TextUtils.isEmpty(s?.toString())
                        || currentState == STATE_SIGN_IN
            }
        })
        // Done on the email field checks the email only in the main state; returning false leaves
        // the IME's default handling in place.
        dataBinding.emailET.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (currentState == STATE_MAIN) {
                    presenter!!.checkEmail(dataBinding.emailET.text.toString())
                } else {
                    KeyboardUtils.hideKeyboard(dataBinding.passwordET)
                }
            }
            false
        }
        // Done on the password field submits only in the sign-in state; in any other state it just
        // hides the keyboard.
        dataBinding.passwordET.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (currentState == STATE_SIGN_IN) {
                    presenter!!.signIn(dataBinding.emailET.text.toString(),
                            dataBinding.passwordET.text.toString())
                } else {
                    KeyboardUtils.hideKeyboard(dataBinding.passwordET)
                }
            }
            false
        }
        dataBinding.proceedTV.setOnClickListener {

            // STATE_NONE or any unknown value throws IllegalStateException, so proceed assumes one
            // of the three states has been applied.
            when (currentState) {
                STATE_MAIN -> {
                    Analytics.getInstance().logEvent("clicked_sign_in_button_on_main_auth")
                    presenter!!.checkEmail(dataBinding.emailET.text.toString())
                }
                STATE_SIGN_IN -> {
                    Analytics.getInstance().logEvent("clicked_sign_in_button_on_sign_in")
                    presenter!!.signIn(dataBinding.emailET.text.toString(),
                            dataBinding.passwordET.text.toString())
                }
                // The true argument matches the marketing flag passed by the terms-sheet sign-up
                // buttons.
                STATE_SIGN_UP -> presenter!!.signUpOrRegister(dataBinding.emailET.text.toString(), true, affiliateClickId)
                else -> throw IllegalStateException("Unknown screen state")
            }
        }
        dataBinding.forgotPasswordTV.setOnClickListener {

            Analytics.getInstance().logEvent("clicked_forgot_password_on_sign_in")
            openRecoveryScreen()
        }
        dataBinding.facebookIV.setOnClickListener {

            Analytics.getInstance().logEvent("clicked_facebook")
            presenter!!.loginWithSocial(AUTH_TYPE_FACEBOOK)
        }
        dataBinding.googleIV.setOnClickListener {

            Analytics.getInstance().logEvent("clicked_google")
            presenter!!.loginWithSocial(AUTH_TYPE_GOOGLE)
        }
        // Tapping the terms sheet's root backs out to the main state without logging out, while
        // the decline button below also logs out.
        dataBinding.termsDialog.termsRootCL.setOnClickListener {

            Analytics.getInstance().logEvent("clicked_cancel_on_terms_and_marketing")
            showMainAuthState()
        }
        dataBinding.termsDialog.termsDeclineTV.setOnClickListener {

            Analytics.getInstance().logEvent("clicked_cancel_on_terms_and_marketing")
            showMainAuthState()
            presenter!!.logout()
        }
        dataBinding.termsDialog.termsSignUpTV.setOnClickListener {

            Analytics.getInstance().logEvent("clicked_sign_up_on_terms_and_marketing")
            // The terms email field is visible only during social registration when the provider
            // gave no email; otherwise the main email field supplies the address.
            val email = if (dataBinding.termsDialog.termsEmailET.visibility == View.VISIBLE) {
                dataBinding.termsDialog.termsEmailET.text.toString()
            } else {
                dataBinding.emailET.text.toString()
            }
            presenter!!.signUpOrRegister(email, true, affiliateClickId)
        }
        dataBinding.termsDialog.termsSignUpSocial.setOnClickListener {

            Analytics.getInstance().logEvent("clicked_sign_up_on_terms_and_marketing")
            val email = if (dataBinding.termsDialog.termsEmailET.visibility == View.VISIBLE) {
                dataBinding.termsDialog.termsEmailET.text.toString()
            } else {
                null
            }
            // Unlike the plain sign-up button, this passes null when the terms email field is
            // hidden.
            presenter!!.signUpOrRegister(email, true, affiliateClickId)
        }
        dataBinding.termsDialog.termsSignUpWPass.setOnClickListener {
            Analytics.getInstance().logEvent("clicked_sign_up_with_password")
            val email = if (dataBinding.termsDialog.termsEmailET.visibility == View.VISIBLE) {
                dataBinding.termsDialog.termsEmailET.text.toString()
            } else {
                dataBinding.emailET.text.toString()
            }
            // Password registration goes to a separate screen instead of calling the presenter,
            // with marketing acceptance set to true.
            openRegisterWithPassword(email, true)
        }

        dataBinding.termsDialog.termsTermsTV.movementMethod = LinkMovementMethod.getInstance()
        dataBinding.termsDialog.termsTermsTV.text =
                StringUtils.getStringById(requireActivity(), EmaStrings.S_EMA_BY_CONTINUING_YOU_AGREE).htmlToSpanned()
        // Tracks the tapped legal link and opens it in an in-app web view
        dataBinding.termsDialog.termsTermsTV.linkifyUrls { url ->
            if (url == KSStringProviderManager.getInstance().stringProvider.privacyLink) {
                Analytics.getInstance().logEvent("clicked_privacy")
            } else if (url == KSStringProviderManager.getInstance().stringProvider.euaLink) {
                Analytics.getInstance().logEvent("clicked_eua")
            } else if (url == KSStringProviderManager.getInstance().stringProvider.dataUsageLink) {
                Analytics.getInstance().logEvent("clicked_data_usage")
            }
            val webViewFragment = EmaSimpleWebViewFragment()
            webViewFragment.arguments = Bundle().apply {
                putSerializable("BUNDLE_URL", url)
            }
            webViewFragment.show(parentFragmentManager, webViewFragment.fragmentTag)
        }
        dataBinding.dismissTV.setOnClickListener {

            sendOpenSupportBroadcast()
        }

        // Reports the current state to the presenter before any automatic sign-in, logout or
        // redirect below.
        presenter.handleAuthState(currentState)
        // For example, authType GOOGLE (2) with no stored credentials skips the email branch and
        // calls loginWithSocial(2); the email branch needs both login and password.
        if ((!TextUtils.isEmpty(initialLogin) && !TextUtils.isEmpty(initialPassword))
                || authType != AUTH_TYPE_EMAIL) {
            if (authType == AUTH_TYPE_EMAIL) {
                dataBinding.emailET.setText(initialLogin)
                presenter!!.signIn(initialLogin!!, initialPassword!!)
            } else {
                presenter!!.loginWithSocial(authType)
            }
            initialLogin = null
            initialPassword = null
        }
        if (!TextUtils.isEmpty(prefilledLogin)) {
            dataBinding.emailET.setText(prefilledLogin)
        }
        // The flag is reset, so when this fragment's view is recreated it does not log out again.
        if (needToLogout) {
            presenter.logout()
            needToLogout = false
        }
        val emaPreferences = EmaPreferences
        // A stored one-time-password email means that flow was left unfinished, so the screen
        // fills in the address and goes straight back to it.
        if (emaPreferences.hasOneTimePasswordEmail()) {
            dataBinding.emailET.setText(emaPreferences.getOneTimePasswordEmail())
            openOneTimePasswordScreen(emaPreferences.getOneTimePasswordEmail()!!)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Reapplies the saved mode after the views restore their own state, so the mode's
        // visibility and hint settings take precedence.
        handleState(currentState)
    }

    /**
     * Records the state, persists it as the last auth state and redraws. STATE_NONE changes no
     * views but still tries the account picker.
     */
    override fun handleState(newState: Int) {
        currentState = newState
        EmaPreferences.saveLastAuthState(newState)

        when (currentState) {
            STATE_MAIN -> showMainAuthState()
            STATE_SIGN_IN -> enterSignInState()
            STATE_SIGN_UP -> enterSignUpState()
            else -> {
            }
        }
        showAccountSelectDialog()
    }

    /**
     * Callbacks
     */
    override fun onBackPressed(): Boolean {
        // Back from sign-in or sign-up returns to main, clears the password and consumes the event
        // by returning true. Only the main state defers to the base class.
        if (currentState != STATE_MAIN) {
            if (currentState == STATE_SIGN_IN) {
                Analytics.getInstance().logEvent("clicked_back_on_sign_in_screen")
            }
            showMainAuthState()
            dataBinding.passwordET.setText("")
            dataBinding.emailET.requestFocus()
            UiUtils.showKeyboard(requireActivity())
            return true
        }
        return super.onBackPressed()
    }

    override fun onShowKeyboard() {
        super.onShowKeyboard()
        // Scrolls so the proceed button stays visible above the keyboard, offset by the standard
        // field top margin.
        dataBinding.contentSV.scrollToView(dataBinding.proceedTV, resources
                .getDimensionPixelSize(DimenIds.ema_default_field_margin_top))
    }

    override fun onLoginSuccess(result: EMAResult) {

        // Hands the result to the caller under the "ema_auth_result" extra with RESULT_OK, then
        // closes the whole activity rather than only popping this fragment.
        requireActivity().setResult(
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra("ema_auth_result", result)
                }
        )
        requireActivity().finish()
    }

    override fun setLastLogin(lastLogin: String) {
        dataBinding.emailET.setText(lastLogin)
    }

    override fun openConfirmScreen(login: String, afterManualAttempt: Boolean, required: Boolean, afterMerge: Boolean) {
        // Resets to main and marks the picker as handled, so returning from confirmation shows the
        // main form without the account picker.
        currentState = STATE_MAIN
        xAuthDialogShowed = true
        EmaPreferences.saveLastAuthState(currentState)
        val args = arguments
        // Also records the suppression in the arguments, which onCreate reads again if the
        // fragment is recreated. The arguments may be null, in which case nothing is written.
        args?.putBoolean("ignore_xauth_first_time", true)
        setArguments(args)
        dataBinding.passwordET.setText("")
        if (accountSelectDialog != null) {
            accountSelectDialog?.dismiss()
            accountSelectDialog = null
        }
        val directions = AuthFlowDirections.actionConfirmEmail()
        directions.setEnteredEmailAddress(login)
        // An automatic, non-manual attempt asks the confirmation screen to check immediately.
        directions.setNeedToCheckImmediately(!afterManualAttempt)
        directions.setConfirmationRequired(required)
        directions.setAfterMergeRegister(afterMerge)
        directions.setFromAuth(true)
        findNavController().navigate(directions)
    }

    override fun openTfaScreen(
            login: String,
            password: String,
            tfaStatuses: TFAStatuses,
            recoveryCodesLeft: Int,
            authType: Int
    ) {
        // Falls back to main and clears the password locally; the password still travels in the
        // navigation arguments for the two-factor step.
        currentState = STATE_MAIN
        dataBinding.passwordET.setText("")
        val directions = AuthFlowDirections.actionFta(tfaStatuses, recoveryCodesLeft, authType)
        directions.setEnteredEmailAddress(login)
        directions.setEnteredPassword(password)
        findNavController().navigate(directions)
    }

    override fun onEmptyPassSent() {

        dataBinding.passwordET.errorState = true
        // Focus moves to the password only when the email field has no error, so an email error
        // keeps focus.
        if (!dataBinding.emailET.errorState) {
            dataBinding.passwordET.requestFocus()
        }
    }

    override fun showWrongEmailDialog() {

        dataBinding.emailET.errorState = true
        dataBinding.emailET.requestFocus()
    }

    /**
     * Util methods
     */
    fun restoreSignUpFromActivity() {
        // Returns quietly when the fragment is not attached to an activity.
        val callerActivity = activity ?: return
        // Throws ClassCastException if the host is not EmaAuthActivity. signUpRequested is a one-shot
        // request and is cleared once consumed.
        val authActivity = callerActivity as EmaAuthActivity
        if (authActivity.isSignUpRequested()) {
            currentState = STATE_SIGN_UP
            authActivity.setSignUpRequested(false)
        }
    }

    /**
     * States
     */

    fun showMainAuthState() {
        // Besides redrawing, this method sets currentState itself, so callers such as back
        // handling and the terms-sheet buttons switch modes without going through handleState.
        Analytics.getInstance().logEvent("screen_open_main_auth")
        currentState = STATE_MAIN
        dataBinding.backTV.setGone()
        // Skip is offered only when guest login is available.
        dataBinding.skipTV.setVisibleOrGone(guestLoginAvailable)
        dataBinding.titleTV.setText(EmaStrings.S_EMA_HELLO_TITLE)
        dataBinding.emailTV.setGone()
        dataBinding.emailET.setHint(EmaStrings.S_EMA_EMAIL)
        dataBinding.emailET.setVisible()
        dataBinding.passwordET.setHint(EmaStrings.S_EMA_PASSWORD)
        dataBinding.passwordET.setGone()
        dataBinding.emailET.requestFocus()
        dataBinding.proceedTV.setText(EmaStrings.S_EMA_ENTER_BUTTON)
        dataBinding.proceedTV.nextFocusUpId = EmaViewIds.emailET
        dataBinding.proceedTV.nextFocusDownId = EmaViewIds.googleIV
        dataBinding.orLL.setVisible()
        dataBinding.socialLL.setVisible()
        // Invisible rather than gone, so the link still takes up its space in the layout.
        dataBinding.forgotPasswordTV.setInvisible()
        dataBinding.termsDialog.termsRootCL.setGone()
        // Only the email error is cleared; a password error flag stays as it was.
        dataBinding.emailET.errorState = false
    }

    /**
     * The typed email is copied into a read-only label, and the email field is hidden, while the
     * password becomes the only input.
     */
    override fun enterSignInState() {
        Analytics.getInstance().logEvent("screen_open_sign_in")
        currentState = STATE_SIGN_IN
        dataBinding.backTV.setVisible()
        dataBinding.skipTV.setGone()
        dataBinding.titleTV.setText(EmaStrings.S_EMA_SIGN_IN)
        dataBinding.emailTV.text = dataBinding.emailET.text.toString()
        dataBinding.emailTV.setVisible()
        dataBinding.emailET.setHint(EmaStrings.S_EMA_EMAIL)
        dataBinding.emailET.setGone()
        dataBinding.passwordET.setHint(EmaStrings.S_EMA_PASSWORD)
        dataBinding.passwordET.setVisible()
        dataBinding.passwordET.requestFocus()
        UiUtils.showKeyboard(requireActivity())
        dataBinding.proceedTV.setText(EmaStrings.S_EMA_SIGN_IN)
        // Forced on because the email-based enable rule does not apply once the email field is
        // hidden.
        dataBinding.proceedTV.isEnabled = true
        dataBinding.proceedTV.nextFocusUpId = EmaViewIds.passwordET
        dataBinding.proceedTV.nextFocusDownId = EmaViewIds.forgotPasswordTV
        dataBinding.orLL.setGone()
        dataBinding.socialLL.setGone()
        dataBinding.forgotPasswordTV.setVisible()
        dataBinding.termsDialog.termsRootCL.setGone()
        dataBinding.passwordET.errorState = false
    }

    /**
     * Shows the terms-and-marketing sheet over the form, with the email and password sign-up
     * buttons visible and the social button and sheet email field hidden.
     */
    override fun enterSignUpState() {
        Analytics.getInstance().logEvent("alert_open_terms_and_marketing")
        currentState = STATE_SIGN_UP
        dataBinding.backTV.setGone()
        dataBinding.skipTV.setVisibleOrGone(guestLoginAvailable)
        dataBinding.titleTV.setText(EmaStrings.S_EMA_SIGN_UP)
        dataBinding.emailTV.setGone()
        dataBinding.emailET.setHint(EmaStrings.S_EMA_ENTER_EMAIL)
        dataBinding.emailET.setVisible()
        dataBinding.passwordET.setHint(EmaStrings.S_EMA_CREATE_A_STRONG_PASSWORD)
        dataBinding.passwordET.setGone()
        dataBinding.proceedTV.setText(EmaStrings.S_EMA_SIGN_UP)
        dataBinding.proceedTV.nextFocusUpId = EmaViewIds.emailET
        dataBinding.proceedTV.nextFocusDownId = EmaViewIds.googleIV
        dataBinding.forgotPasswordTV.setInvisible()
        dataBinding.termsDialog.termsRootCL.setVisible()
        dataBinding.termsDialog.termsSignUpTV.setVisible()
        dataBinding.termsDialog.termsSignUpWPass.setVisible()
        dataBinding.termsDialog.termsSignUpSocial.setGone()
        dataBinding.termsDialog.termsEmailET.setGone()
        // Pointing up-focus at itself keeps directional navigation from leaving the terms text;
        // showSocialRegisterDialog may redirect it to the sheet email field.
        dataBinding.termsDialog.termsTermsTV.nextFocusUpId = dataBinding.termsDialog.termsTermsTV.id
        dataBinding.termsDialog.termsTermsTV.requestFocus()
        dataBinding.emailET.errorState = false
        dataBinding.passwordET.errorState = false
    }

    /**
     * Dialogs
     */
    override fun showAccountSelectDialog() {
        // Runs only if the picker was never handled and none is showing. With no accounts, nothing
        // is shown and the flag stays false, so a later handleState call tries again.
        if (!xAuthDialogShowed && (accountSelectDialog == null || !accountSelectDialog!!.isShowing)) {
            val accountArray = AccountManagerHelper.getAccountsByType(requireContext())
            if (!accountArray.isEmpty()) {
                accountSelectDialog = CrossAuthDialogs.showCrossAuthDialog(requireActivity(), accountArray,
                        object : CrossAuthDialogs.CrossAuthListener {

                            override fun onAccountSelected(account: KSIDAccount) {
                                // Either choosing an account or dismissing marks the picker as
                                // handled.
                                presenter.loginWithKsid(account)
                                xAuthDialogShowed = true
                            }

                            override fun onDismissed() {
                                xAuthDialogShowed = true
                            }
                        })
            }
        }
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboards(dataBinding.emailET, dataBinding.passwordET)
    }

    override fun hideProgress() {
        // Progress visibility is entirely presenter-driven; this fragment never calls show or hide
        // for it.
        dataBinding.progressLayout.setGone()
    }

    override fun showProgress() {
        dataBinding.progressLayout.setVisible()
    }

    override fun showWrongSignupEmail() {
        dataBinding.emailET.errorState = true
        dataBinding.emailET.requestFocus()
    }

    /**
     * Unlike the other password errors, this one also hides the keyboard and shows a message about
     * invalid characters.
     */
    override fun showWrongSignupPassword() {
        dataBinding.passwordET.errorState = true
        if (!dataBinding.emailET.errorState) {
            dataBinding.passwordET.requestFocus()
        }
        KeyboardUtils.hideKeyboard(dataBinding.passwordET)
        showError(EmaStrings.S_EMA_PASS_INVALID_SYMBOLS)
    }

    override fun showEmptySignupPass() {
        dataBinding.passwordET.errorState = true
        if (!dataBinding.emailET.errorState) {
            dataBinding.passwordET.requestFocus()
        }
    }

    override fun showPassNotMatch() {
        dataBinding.passwordET.errorState = true
        if (!dataBinding.emailET.errorState) {
            dataBinding.passwordET.requestFocus()
        }
    }

    override fun showSignUpPassNotPassError() {
        dataBinding.passwordET.errorState = true
        if (!dataBinding.emailET.errorState) {
            dataBinding.passwordET.requestFocus()
        }
    }

    override fun showSocialRegisterDialog(lastResponseHasEmail: Boolean, authType: Int) {
        // Builds on the sign-up layout, then swaps the email and password buttons for the single
        // social button.
        enterSignUpState()
        dataBinding.termsDialog.termsSignUpTV.visibility = View.GONE
        dataBinding.termsDialog.termsSignUpWPass.visibility = View.GONE
        dataBinding.termsDialog.termsSignUpSocial.visibility = View.VISIBLE
        // The sheet's own email field appears only when the social response lacked an email, and
        // up-focus from the terms text then moves to it.
        dataBinding.termsDialog.termsEmailET.setVisibleOrGone(!lastResponseHasEmail)
        if (!lastResponseHasEmail) {
            dataBinding.termsDialog.termsTermsTV.nextFocusUpId = EmaViewIds.termsEmailET
        }
    }

    override fun showXauthExpiredError() {
        CrossAuthDialogs.showAlertWithTitleRes(activity, EmaStrings.S_EMA_INFORMATION,
                EmaStrings.S_EMA_XAUTH_TOKENS_EXPIRED_ALERT, EmaStrings.S_EMA_OK, null)
    }

    override fun openOneTimePasswordScreen(login: String) {
        // Persisting the email makes a later onCreate suppress the account picker and a later
        // onViewCreated reopen this screen.
        EmaPreferences.saveOneTimePasswordEmail(login)
        val directions = AuthFlowDirections.actionOneTimePassword()
        directions.setReceivedEmail(login)
        findNavController().navigate(directions)
    }

    fun openRegisterWithPassword(email: String, marketingAccepted: Boolean) {
        val directions = AuthFlowDirections.actionRegWithPassword()
        directions.setMarketingAccepted(marketingAccepted)
        directions.setReceivedEmail(email)
        directions.setAffiliateClickId(affiliateClickId)
        findNavController().navigate(directions)
    }

    override fun openRecoveryScreen() {
        // Captures the error flag before clearing the text and restores it after, so clearing the
        // text cannot drop the error marking.
        val isErrorState = dataBinding.passwordET.errorState
        dataBinding.passwordET.setText("")
        dataBinding.passwordET.errorState = isErrorState
        val directions = AuthFlowDirections.actionPassRecovery()
        directions.setEnteredEmailAddress(dataBinding.emailET.text.toString())
        findNavController().navigate(directions)
    }

    /**
     * Common methods
     */
    fun toggleKeyboard(view: View?, hasFocus: Boolean) {
        // Showing the keyboard tolerates a detached fragment through the nullable context, but
        // hiding it uses requireActivity, which throws when detached.
        if (view != null) {
            if (hasFocus) {
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            } else {
                (requireActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * STATE_* values are saved via saveLastAuthState and come in through arguments, and
     * AUTH_TYPE_* values are sent to loginWithSocial, so renumbering changes what other code
     * receives.
     */
    companion object {

        // Auth states
        private const val STATE_NONE = -1
        private const val STATE_MAIN = 0
        private const val STATE_SIGN_IN = 1
        private const val STATE_SIGN_UP = 2

        const val AUTH_TYPE_EMAIL = 0
        const val AUTH_TYPE_FACEBOOK = 1
        const val AUTH_TYPE_GOOGLE = 2

    }
}

/*
 * Runs the two-factor sign-in step: onCreate reads the email, password, method statuses,
 * recovery-key count and authType from navigation arguments (saved state can override the last
 * two) and builds a TfaPresenter with the host activity's Facebook and Google delegates. User
 * actions such as PIN entry, resend, backup code and the method chooser go to the presenter, which
 * calls back through the TfaView overrides to switch method, show errors, block input or finish.
 * availableMethodsCount, set by setMethodsAvailableMapping, and presenter.tfaType together decide
 * the bottom-bar buttons. A blocked state runs one countdown timer; when it finishes, it restores
 * the input for the current method.
 */
package com.dordezo.sdk.emaui.fragment.tfa

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import app.tfa.EmaTfaFragmentArgs
import app.tfa.TfaPresenter
import app.tfa.TfaView
import app.ui.Analytics
import app.ui.CrossAuthDialogs
import app.ui.KeyboardUtils
import app.ui.PresenterProvider
import app.ui.SimpleTextWatcher
import app.ui.setInsetPaddingAndMargins
import app.ui.getFloatResource
import app.ui.setGone
import app.ui.setGuidelinePercent
import app.ui.setVisible
import app.ui.setVisibleOrGone
import app.ui.setVisibleOrInvisible
import app.ui.binding.TfaBinding
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses
import com.dordezo.sdk.emaui.activity.EmaAuthActivity
import com.dordezo.sdk.emaui.base.BaseMvpFragment
import com.dordezo.sdk.emaui.model.EMAResult
import com.dordezo.keepsolidsmartdns.R.dimen as DimenIds
import com.dordezo.keepsolidsmartdns.R.drawable as DrawableRes
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import com.dordezo.keepsolidsmartdns.R.layout as LayoutRes
import java.util.HashMap
import java.util.Locale

/**
 * Passive TfaView: it holds only display state and forwards every decision to the presenter it
 * creates in onCreate.
 */
internal class EmaTfaFragment : BaseMvpFragment<TfaView, TfaPresenter, TfaBinding>(), TfaView {

    private var userEmail: String? = null
    private var password: String? = null
    /**
     * Passed to the presenter once in onCreate and written back in onSaveInstanceState so it
     * survives recreation.
     */
    private var recoveryKeysLeft: Int = 0
    /**
     * Not used for display; it is handed unchanged to submitTfa with each complete code.
     */
    private var authType: Int = 0
    override lateinit var presenter: TfaPresenter
    /**
     * Number of methods flagged true in the last mapping; while it is still zero,
     * updateButtonsVisibility offers only contact support.
     */
    private var availableMethodsCount = 0
    /**
     * At most one timer is kept; it is cancelled before being replaced, on every setTfaType and in
     * onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    private val methodSelector = EmaTfaMethodSelectorBottomSheet().apply {
        // The lambda reads presenter only when a method is picked, which is after onCreate has
        // assigned it; it passes false, unlike the backup-code warning dialog, which passes true.
        setOnMethodSelectedListener { method ->
            presenter.selectTfaType(method, false)
        }
    }

    override val layoutId: Int
        get() = LayoutRes.ema_fragment_ema_tfa

    override fun onCreate(savedInstanceState: Bundle?) {
        // With no arguments bundle, email stays null and the userEmail!! in the presenter call
        // throws.
        val args = arguments?.let { bundle -> EmaTfaFragmentArgs.fromBundle(bundle) }
        var tfaStatuses: TFAStatuses? = null
        args?.let {
            userEmail = it.userEmail
            password = it.password
            tfaStatuses = it.statuses
            recoveryKeysLeft = it.recoveryKeysLeft
            authType = it.authType
        }

        // Saved state wins over the arguments for statuses and recovery keys; email, password
        // and authType always come from the arguments.
        savedInstanceState?.let { bundle ->
            if (bundle.containsKey(KEY_TFA_STATUSES)) {
                tfaStatuses = bundle.getParcelable(KEY_TFA_STATUSES)
            }

            if (bundle.containsKey(KEY_RECOVERY_KEYS)) {
                recoveryKeysLeft = bundle.getInt(KEY_RECOVERY_KEYS)
            }
        }

        // The hard cast means this fragment can only be hosted by EmaAuthActivity; any other host
        // throws ClassCastException.
        val activity = activity as EmaAuthActivity

        // The presenter is assigned before super.onCreate; tfaStatuses!! requires statuses from
        // either the arguments or the saved bundle.
        presenter = PresenterProvider
            .getTfaPresenter(recoveryKeysLeft, tfaStatuses!!, userEmail!!, activity.facebookAuthDelegate, activity.googleAuthDelegate)

        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the presenter's current statuses rather than the ones read at creation, so
        // presenter-side changes survive recreation.
        outState.putParcelable(KEY_TFA_STATUSES, presenter.tfaStatuses)
        outState.putInt(KEY_RECOVERY_KEYS, recoveryKeysLeft)
        super.onSaveInstanceState(outState)
    }

    override fun showProgress() {
        hideKeyboard()
        dataBinding.progressLayout.setVisible()
    }

    override fun hideProgress() {
        dataBinding.progressLayout.setGone()
    }

    override fun showError(resId: Int) {
        super.showError(resId)
        // Clearing the PIN also fires the text watcher, which drops any wrong-code error already
        // shown.
        dataBinding.pinView.setText("")
    }

    override fun showError(error: String?) {
        super.showError(error)
        dataBinding.pinView.setText("")
    }

    override fun onShowKeyboard() {
        super.onShowKeyboard()
        // Posted so the scroll runs after the layout pass that resizes the content for the
        // keyboard under ADJUST_RESIZE.
        dataBinding.contentScroll.post { scrollToBottom() }
    }

    private fun scrollToBottom() {
        with(dataBinding) { contentScroll.fullScroll(View.FOCUS_DOWN) }
    }

    override fun onBackPressed(): Boolean {
        Analytics.getInstance().logEvent("clicked_cancel_on_2fa_screen")
        return super.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.getInstance().logEvent("screen_open_2fa")

        dataBinding.rootCL.setInsetPaddingAndMargins(
            paddingTop = true
        )

        dataBinding.backTV.setInsetPaddingAndMargins(
            marginTop = true
        )

        dataBinding.contentCL.setInsetPaddingAndMargins(
            paddingBottom = true
        )

        dataBinding.titleTV.setInsetPaddingAndMargins(
            marginTop = true
        )

        dataBinding.topGuideline.setGuidelinePercent(
            requireContext(), resources.getFloatResource(DimenIds.ema_default_top_logo_guideline_percent)
        )

        dataBinding.contactSupportLL.setOnClickListener {
            sendOpenSupportBroadcast()
        }

        dataBinding.useBackupCodeLL.setOnClickListener {
            // Method 10 is the backup code, selected here without the confirmation flag.
            presenter.selectTfaType(10, false)
        }

        dataBinding.anotherTfaTV.setOnClickListener {
            Analytics.getInstance().logEvent("clicked_another_method_on_2fa_screen")
            showMethodChooser()
        }

        dataBinding.backTV.setOnClickListener { requireActivity().onBackPressed() }

        dataBinding.resendEmailCodeTV.setOnClickListener {
            Analytics.getInstance().logEvent("clicked_resend_code_on_2fa_screen")
            // The code is always resent to the address taken from the arguments.
            presenter.requestEmailCode(userEmail!!)
        }

        dataBinding.pinView.addTextChangedListener(
            object : SimpleTextWatcher {

                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                    super.onTextChanged(text, start, before, count)

                    // Any edit, including the programmatic clears elsewhere, removes a visible
                    // wrong-code error.
                    if (dataBinding.pinView.isError) {
                        showWrongCodeError(false)
                    }

                    // Submits automatically once the entry fills the view: 6 characters for
                    // methods 2 and 3, 8 for backup codes. Clearing to length 0 never matches, so
                    // resets do not submit.
                    if (text.length == dataBinding.pinView.itemCount) {
                        presenter.submitTfa(userEmail!!, password!!, text.toString(), authType)
                    }
                }
            }
        )
    }

    /**
     * Hides all five bottom-bar views first, so each call rebuilds the bar from scratch using
     * availableMethodsCount, presenter.tfaType and the status map.
     */
    private fun updateButtonsVisibility() {
        dataBinding.resendEmailCodeTV.setGone()
        dataBinding.anotherTfaTV.setGone()
        dataBinding.useBackupCodeLL.setGone()
        dataBinding.contactSupportLL.setGone()
        dataBinding.bottomBarDivider1.setGone()

        // With no known methods or with backup codes already in use, only contact support is
        // shown. When the method is email, the trouble text is hidden and the label is centred.
        if (availableMethodsCount == 0 || presenter.tfaType == 10) {
            dataBinding.contactSupportLL.setVisible()

            dataBinding.contactSupportTroubleTV.setVisibleOrGone(
                presenter.tfaType != 3
            )

            dataBinding.contactSupportContactLabel.gravity =
                if (presenter.tfaType == 3)
                    Gravity.CENTER
                else
                    Gravity.START or Gravity.CENTER_VERTICAL
            return
        }

        // The status map is keyed by method id, and 3 is email.
        val emailMethodState = presenter
            .tfaStatuses
            .stateMapping[3]

        // Resend is only offered while email is both active and the current method, together with
        // the divider that separates it from the second row.
        if (emailMethodState != null
                &&
            emailMethodState.isActive
                &&
            presenter.tfaType == 3) {

            dataBinding.resendEmailCodeTV.setVisible()
            dataBinding.bottomBarDivider1.setVisible()
        }

        // With exactly one method available, the second row is the backup-code link if backup
        // codes are active, or else contact support.
        if (availableMethodsCount == 1) {
            val recoveryMethodState = presenter
                .tfaStatuses
                .stateMapping[10]

            if (recoveryMethodState != null && recoveryMethodState.isActive) {
                dataBinding.useBackupCodeLL.setVisible()

                // The trouble line is dropped when the resend row sits beside it. For example,
                // type 3 with email active hides it and centres the label, while type 2 shows it
                // and left-aligns the label.
                dataBinding.useBackupCodeTroubleTV.setVisibleOrGone(
                    presenter.tfaType != 3
                            ||
                            (emailMethodState != null && !emailMethodState.isActive)
                )

                dataBinding.useBackupCodeUseLabel.gravity =
                    if (presenter.tfaType == 3
                        &&
                        (emailMethodState != null && emailMethodState.isActive))
                        Gravity.CENTER
                    else
                        Gravity.START or Gravity.CENTER_VERTICAL

            } else {
                dataBinding.contactSupportLL.setVisible()

                dataBinding.contactSupportTroubleTV.setVisibleOrGone(
                    presenter.tfaType != 3
                            ||
                            (emailMethodState != null && !emailMethodState.isActive)
                )

                dataBinding.contactSupportContactLabel.gravity =
                    if (presenter.tfaType == 3
                        &&
                        (emailMethodState != null && emailMethodState.isActive))
                        Gravity.CENTER
                    else
                        Gravity.START or Gravity.CENTER_VERTICAL
            }
        } else {
            // Two or more methods replace the second row with the method chooser link.
            dataBinding.anotherTfaTV.setVisible()
        }
    }

    /**
     * The count is read by updateButtonsVisibility, so it only takes effect on the next setTfaType
     * or blocked-error call.
     */
    override fun setMethodsAvailableMapping(methodsAvailableMapping: HashMap<Int, Boolean>) {
        methodSelector.setMethodsAvailableMapping(methodsAvailableMapping)
        // Counts true entries only, for example {2: true, 3: false, 10: true} gives 2.
        availableMethodsCount = methodsAvailableMapping.values.count { it }
    }

    override fun setTfaType(tfaType: Int) {
        // Clearing first removes digits from the previous method before the cell count changes;
        // the resulting watcher call does not submit.
        dataBinding.pinView.setText("")
        dataBinding.pinView.setVisible()
        dataBinding.timerTV.setGone()
        // Also ends a running block countdown, so switching method leaves the blocked state.
        countDownTimer?.cancel()

        // 2 - authenticator app, 3 - code sent by email, 10 - backup code
        when (tfaType) {

            2 -> {
                dataBinding.titleTV.text = getString(EmaStrings.S_EMA_AUTHENTICATOR_APP)

                dataBinding.subtitleLabel.text = getString(
                    EmaStrings.S_EMA_ENTER_CODE_FROM_AUTHENTICATOR
                )

                dataBinding.pinView.itemCount = 6

                dataBinding.pinView.itemWidth = resources
                    .getDimensionPixelSize(DimenIds.ema_pin_view_item_size)

                dataBinding.topImage.setImageResource(DrawableRes.ema_top_image_tfa_authapp)
            }

            3 -> {
                dataBinding.titleTV.text = getString(EmaStrings.S_EMA_ONE_TIME_PASS)

                dataBinding.subtitleLabel.text = getString(
                    EmaStrings.S_EMA_ENTER_A_CODE_SENT_TO_YOUR_EMAIL
                )

                dataBinding.pinView.itemCount = 6

                dataBinding.pinView.itemWidth = resources
                    .getDimensionPixelSize(DimenIds.ema_pin_view_item_size)

                dataBinding.topImage.setImageResource(DrawableRes.ema_top_image_tfa_email)
            }

            10 -> {
                dataBinding.titleTV.text = getString(EmaStrings.S_EMA_BACKUP_CODE)

                dataBinding.subtitleLabel.text = getString(
                    EmaStrings.S_EMA_ENTER_ONE_OF_8_DIGIT_BACKUP_CODES
                )

                // For backup codes, the narrower cell width is applied before the count grows to 8
                // so the eight cells fit.
                dataBinding.pinView.itemWidth = resources
                    .getDimensionPixelSize(DimenIds.ema_pin_view_item_size_small)

                dataBinding.pinView.itemCount = 8

                dataBinding.topImage.setImageResource(DrawableRes.ema_top_image_tfa_backup)
            }

        }

        // Keeps the bottom sheet's highlighted method in sync when the presenter changes the
        // method.
        methodSelector.setSelectedTFAMethod(tfaType)
        updateButtonsVisibility()
    }

    override fun showNotEnoughSymbolsError() {
        // An empty error string marks the PIN view as erroneous without showing text; errorTV
        // stays as it was.
        dataBinding.pinView.error = ""
    }

    override fun showWrongCodeError(isError: Boolean) {
        if (isError) {
            // The text is cleared before the error flag is set, because clearing fires the
            // watcher, which would otherwise reset the error at once.
            dataBinding.pinView.setText("")
            dataBinding.pinView.error = ""
        } else {
            dataBinding.pinView.error = null
        }

        // Invisible rather than gone, so the layout keeps its space and does not jump when the
        // error toggles.
        dataBinding.errorTV.setVisibleOrInvisible(isError)

        // Only the image changes per method; an unknown type keeps the current image.
        when (presenter.tfaType) {

            2 -> {
                dataBinding.topImage.setImageResource(
                    if (isError) {
                        DrawableRes.ema_top_image_tfa_authapp_error
                    } else {
                        DrawableRes.ema_top_image_tfa_authapp
                    }
                )
            }
            3 -> {
                dataBinding.topImage.setImageResource(
                    if (isError) {
                        DrawableRes.ema_top_image_tfa_email_error
                    } else {
                        DrawableRes.ema_top_image_tfa_email
                    }
                )
            }
            10 -> {
                dataBinding.topImage.setImageResource(
                    if (isError) {
                        DrawableRes.ema_top_image_tfa_backup_error
                    } else {
                        DrawableRes.ema_top_image_tfa_backup
                    }
                )
            }

        }
    }

    override fun showBlockedError(activatedIn: Int) {
        // Hiding the PIN view blocks further entry until the timer's onFinish calls setTfaType,
        // which shows it again.
        dataBinding.pinView.setGone()
        dataBinding.pinView.setText("")
        dataBinding.subtitleLabel.text = getString(EmaStrings.S_EMA_ACCOUNT_BLOCKED_TO_1_HOUR)
        dataBinding.timerTV.setVisible()

        when (presenter.tfaType) {

            2 -> {
                dataBinding.topImage.setImageResource(DrawableRes.ema_top_image_tfa_authapp_blocked)
            }
            3 -> {
                dataBinding.topImage.setImageResource(DrawableRes.ema_top_image_tfa_email_blocked)
            }
            10 -> {
                dataBinding.topImage.setImageResource(DrawableRes.ema_top_image_tfa_backup_blocked)
            }
        }

        hideKeyboard()
        countDownTimer?.cancel()
        // activatedIn is in seconds and is converted to milliseconds with a one-second tick, so
        // 125 gives 125000 ms.
        countDownTimer = object : CountDownTimer((activatedIn * 1000).toLong(), 1000L) {

            override fun onTick(millisUntilFinished: Long) {
                dataBinding.timerTV.text = formatTimer(millisUntilFinished)
            }

            // Restores the same method's input, title and buttons, because setTfaType resets the
            // PIN, timer and bar.
            override fun onFinish() {
                dataBinding.timerTV.setGone()
                setTfaType(presenter.tfaType)
            }

        }.apply { start() }

        // Re-runs the bar layout so the blocked screen keeps the same recovery options as the
        // current method.
        updateButtonsVisibility()
    }

    private fun formatTimer(millis: Long): String {
        val seconds = millis / 1000
        // Shows minutes within the hour and seconds, for example 125000 ms gives 125 s and
        // "02:05".
        return String.format(Locale.getDefault(), FORMAT_TIME, seconds % 3600 / 60, seconds % 60)
    }

    fun showTfaNotSupportedAlert() {
        // Its single OK button leaves the screen through the activity's back handling.
        CrossAuthDialogs.showAlertWithMessage(activity, "",
            EmaStrings.S_OK,
            { _, _ ->
                requireActivity().onBackPressed()
            }
        )
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(dataBinding.pinView)
    }

    private fun finishWithResult(result: EMAResult?) {
        val intent = Intent()
        // RESULT_OK is set even when the result is null; the caller reads it under
        // "ema_auth_result".
        intent.putExtra("ema_auth_result", result)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    override fun showAuthSuccess(emaResult: EMAResult?) {
        finishWithResult(emaResult)
    }

    fun showMethodChooser() {
        // Shown in the child fragment manager under a fixed tag.
        methodSelector.show(childFragmentManager, METHOD_CHOOSER_TAG)
    }

    override fun showBackupCodeWarningDialog() {
      // Close does nothing; Got it selects backup codes with the confirmation flag set to true.
      CrossAuthDialogs.showConfirmAlertByResId(
          activity,
          EmaStrings.S_EMA_SIGN_IN_WITH_BACKUP_CODE,
          EmaStrings.S_EMA_BACKUP_CODE_ALERT_TEXT,
          EmaStrings.S_EMA_CLOSE,
          EmaStrings.S_EMA_GOT_IT, { _, _ ->

          }, { _, _ ->
              presenter.selectTfaType(10, true)
          })
    }

    /**
     * Resizing rather than panning lets onShowKeyboard scroll the shrunken content so the PIN
     * stays in view.
     */
    override val softInputMode: Int
        get() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and onCreate; both must use the same string.
         */
        private const val KEY_TFA_STATUSES = "tfa_statuses"
        private const val KEY_RECOVERY_KEYS = "recovery_keys_left"
        private const val METHOD_CHOOSER_TAG = "ema_tfa_method_chooser"
        /**
         * Two zero-padded fields, minutes then seconds, filled by formatTimer.
         */
        private const val FORMAT_TIME = "%02d:%02d"
    }

}

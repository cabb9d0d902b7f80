/*
 * Shows an onboarding screen built from navigation arguments, then logs in at once, offers stored
 * accounts or moves on to the auth navigation graph. Arguments are read in onCreate and drive the
 * views built in onViewCreated. The presenter reports back through the LoginView overrides:
 * success finishes the host activity with the result, while the email-confirmation and two-factor
 * steps navigate to their own destinations. The account picker is kept in a field so that confirm
 * navigation and onStop can dismiss it. Skip, next and choosing an account each mark onboarding as
 * shown before going on.
 */
package com.dordezo.sdk.emaui.fragment.onboarding

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.auth.AuthFlowDirections
import app.ui.binding.OnboardingBinding
import auth.login.LoginPresenter
import auth.login.LoginView
import auth.login.OnboardingFragmentArgs
import com.dordezo.keepsolidsmartdns.R
import app.ui.Analytics
import app.ui.CrossAuthDialogs
import app.ui.EmaPreferences
import app.ui.PresenterProvider
import app.ui.htmlToSpanned
import app.ui.setGone
import app.ui.setInsetPaddingAndMargins
import app.ui.setVisible
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.AccountManagerHelper
import com.dordezo.sdk.emaui.activity.EmaAuthActivity
import com.dordezo.sdk.emaui.base.BaseMvpFragment
import com.dordezo.sdk.emaui.model.EMAResult
import com.dordezo.sdk.emaui.utils.EMAOnboardingInfo

class EmaOnboardingFragment : BaseMvpFragment<LoginView, LoginPresenter, OnboardingBinding>(),
        LoginView {

    /**
     * Assigned in onCreate ahead of the base class call, so it is set before any base setup or
     * view callback reads it.
     */
    override lateinit var presenter: LoginPresenter

    override val layoutId: Int
        get() = R.layout.ema_fragment_onboarding

    var skipAllowed = false
    var affiliateClickId: String = ""
    var purchaseData: String? = null
    var needToLogout = false
    /**
     * Set only from the arguments in onCreate and read in onViewCreated, so the fragment has to be
     * created with arguments for the view to be built.
     */
    lateinit var onboardingInfo: EMAOnboardingInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter has to be in place before the base class sets up
        presenter = PresenterProvider.getStartPresenter()
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its default: no skip, empty click id, no purchase
        // data and no logout.
        arguments?.let {
            val args = OnboardingFragmentArgs.fromBundle(it)
            affiliateClickId = args.affiliateClickId
            skipAllowed = args.skipAllowed
            needToLogout = args.needToLogout
            purchaseData = args.purchaseData
            onboardingInfo = args.onboardingPages
        }
    }

    /**
     * Ends the auth flow: the result goes back to the calling activity under the "ema_auth_result"
     * extra with RESULT_OK, and the activity closes.
     */
    override fun onLoginSuccess(result: EMAResult) {
        requireActivity().let {
            val intent = Intent().apply {
                putExtra("ema_auth_result", result)
            }
            it.setResult(Activity.RESULT_OK, intent)
            it.finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes the account picker when the fragment stops, and ignores any exception raised
        // while dismissing.
        try {
            accountDialog?.dismiss()
            accountDialog = null
        } catch (ex: Exception) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.getInstance().logEvent("screen_open_start_wizard")
        dataBinding.logoIV.setInsetPaddingAndMargins(true)
        if (skipAllowed) {
            dataBinding.skipTV.setVisible()
        } else {
            dataBinding.skipTV.setGone()
        }
        dataBinding.fragment = this
        // The logout runs once: the flag is cleared here and in the activity, so building the view
        // again does not log out again.
        if (needToLogout) {
            presenter.logout()
            needToLogout = false
            (requireActivity() as EmaAuthActivity).clearNeedToLogout()
        }

        dataBinding.imageView.setImageResource(onboardingInfo.imageRes)
        // Each page is inflated without attaching, has its HTML text turned into styled text and
        // is appended, so rows follow the list order.
        onboardingInfo.pages.forEach {
            val v = layoutInflater.inflate(R.layout.ema_item_onboarding_item, dataBinding.itemsLayout, false)
            v.findViewById<TextView>(R.id.textTV).text = it.text.htmlToSpanned()
            dataBinding.itemsLayout.addView(v)
        }

        dataBinding.skipTV.setOnClickListener {
            Analytics.getInstance().logEvent("clicked_skip_on_start_wizard_screen")
            submitLogin()
        }
        dataBinding.nextButton.setOnClickListener {
            Analytics.getInstance().logEvent("clicked_next_on_start_wizard_screen")
            // With stored accounts the picker is shown and the auth screen opens only when it is
            // dismissed; with none the auth screen opens at once.
            val isDialogShowed = showAccountSelectDialog(signIn = false)
            if (isDialogShowed.not()) {
                openAuthScreen()
            }
        }
    }

    fun submitLogin() {
        EmaPreferences.markOnboardingShowed()
        // Empty purchase data counts as none and gives a temporary login. The elvis fallback below is
        // never taken, since the purchase data is already known to be non-empty there.
        if (purchaseData.isNullOrEmpty()) {
            presenter.loginTemporary(affiliateClickId)
        } else {
            presenter.loginWithPurchase(purchaseData ?: "", affiliateClickId)
        }
    }

    fun openAuthScreen() {
        EmaPreferences.markOnboardingShowed()
        // Carries the activity's own arguments plus a flag set to true telling the auth screens to
        // skip cross-auth on their first run.
        val bundle = Bundle().apply {
            (activity as EmaAuthActivity).addArgsToBundle(this)
            putBoolean("ignore_xauth_first_time", true)
        }
        val navOptions = NavOptions.Builder()
                .setEnterAnim(R.anim.nav_default_enter_anim)
                .setExitAnim(R.anim.nav_default_exit_anim)
                .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
                .build()
        // Opens the auth_nav graph using the default navigation enter, exit and pop animations.
        findNavController().navigate(R.id.auth_nav, bundle, navOptions)
    }

    var accountDialog: AlertDialog? = null

    /**
     * Dismisses any open account picker first so it does not stay over the confirmation screen.
     */
    override fun openConfirmScreen(login: String, afterManualAttempt: Boolean, required: Boolean, afterMerge: Boolean) {
        accountDialog?.let {
            it.dismiss()
            accountDialog = null
        }
        val args = AuthFlowDirections.actionConfirmEmail().apply {
            setEnteredEmailAddress(login)
            // The destination asks for the opposite flag, so a manual attempt means it need not
            // check at once.
            setNeedToCheckImmediately(!afterManualAttempt)
            setConfirmationRequired(required)
            setAfterMergeRegister(afterMerge)
        }
        findNavController().navigate(args)
    }

    /**
     * Hands the entered login and password on, so the two-factor screen can finish the login
     * without asking for them again.
     */
    override fun openTfaScreen(login: String, password: String, tfaStatuses: TFAStatuses, recoveryCodesLeft: Int, authType: Int) {
        val args = AuthFlowDirections.actionFta(tfaStatuses, recoveryCodesLeft, authType).apply {
            setEnteredEmailAddress(login)
            setEnteredPassword(password)
        }
        findNavController().navigate(args)
    }

    override fun hideProgress() {
        dataBinding.progressLL.setGone()
    }

    override fun showProgress() {
        dataBinding.progressLL.setVisible()
    }

    override fun showXauthExpiredError() {
        CrossAuthDialogs.showAlertWithTitleRes(activity,
                R.string.S_EMA_INFORMATION,
                R.string.S_EMA_XAUTH_TOKENS_EXPIRED_ALERT,
                R.string.S_EMA_OK, null)
    }

    /**
     * Returns true when at least one stored account exists and the picker is shown, and false for
     * an empty list, leaving the caller to choose another path. Choosing an account logs in with
     * it, while dismissing the picker falls back to the auth screen.
     */
    fun showAccountSelectDialog(signIn: Boolean): Boolean {
        val accountArray = AccountManagerHelper.getAccountsByType(requireContext())
        if (accountArray.isNotEmpty()) {
            accountDialog = CrossAuthDialogs.showCrossAuthDialog(
                    requireActivity(),
                    accountArray,
                    object : CrossAuthDialogs.CrossAuthListener {
                        override fun onAccountSelected(account: KSIDAccount) {
                            EmaPreferences.markOnboardingShowed()
                            presenter.loginWithAccount(account)
                        }

                        override fun onDismissed() {
                            openAuthScreen()
                        }
                    })
            return true
        }
        return false
    }
}

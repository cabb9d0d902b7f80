/*
 * Runs the authentication UI as a single activity that hosts a navigation graph. onCreate copies
 * the launch options from intent extras into fields and sets the content view. onPostCreate then
 * passes those fields, through addArgsToBundle, as arguments of the chosen graph, so the fields
 * must be filled before navigateToStart runs. Back presses and keyboard visibility, read from
 * window insets, go first to the fragment currently shown. Leaving through cancelAuth returns a
 * canceled EMAResult under "ema_auth_result".
 */
package com.dordezo.sdk.emaui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.navigation.Navigation
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.sdk.emaui.base.BaseActivity
import com.dordezo.sdk.emaui.base.BaseFragment
import com.dordezo.sdk.emaui.model.EMAResult
import com.dordezo.sdk.emaui.utils.EMAOnboardingInfo
import com.dordezo.keepsolidsmartdns.R.string as EmaStrings
import com.dordezo.keepsolidsmartdns.R.id as EmaViewIds
import com.dordezo.keepsolidsmartdns.R.layout as LayoutRes
import com.dordezo.keepsolidsmartdns.R.navigation as NavIds
import app.social.SocialAuthDelegateFactory
import app.facebook.FacebookAuthDelegate
import app.google.GoogleAuthDelegate
import app.ui.EmaPreferences
import app.ui.PresenterProvider
import app.ui.UiUtils
import io.reactivex.plugins.RxJavaPlugins

class EmaAuthActivity : BaseActivity() {

    private var onboardingInfo: EMAOnboardingInfo? = null
    private var signUpRequested: Boolean = false
    private var guestLoginAvailable: Boolean = false
    private var affiliateClickId: String = ""
    private var needToLogout: Boolean = false
    /**
     * The migration fields are forwarded only when non-empty; the auth type stays null unless a
     * value other than -1 arrived.
     */
    private var ksidMigrationLogin: String? = null
    private var ksidMigrationPassword: String? = null
    private var ksidMigrationAuthType: Int? = null
    private var emailInputValue: String? = null
    private var purchaseDataToLogin: String? = null
    private var clearGuestLoginData: Boolean = false

    /**
     * Each access calls the factory; the activity keeps no reference to the delegate.
     */
    val facebookAuthDelegate: FacebookAuthDelegate
        get() = SocialAuthDelegateFactory.getFacebookAuthDelegate()
    val googleAuthDelegate: GoogleAuthDelegate
        get() = SocialAuthDelegateFactory.getGoogleAuthDelegate(applicationContext)

    // First child of the nav host fragment, if it is a BaseFragment
    val currentFragment: BaseFragment<*>?
        get() {
            val navHostFragment = supportFragmentManager
                    .findFragmentById(EmaViewIds.main_content)
            val fragmentManager = navHostFragment?.childFragmentManager
            val fragments = fragmentManager?.fragments
            return fragments?.getOrNull(0) as? BaseFragment<*>
        }

    /**
     * Keys match the intent extras read in onCreate. The two booleans, the affiliate id and the
     * onboarding parcelable, even when null, are always written. Strings are written only when
     * non-empty, and the auth type only when non-null.
     */
    fun addArgsToBundle(args: Bundle) {
        args.putBoolean("ema_guest_login_available", guestLoginAvailable)
        args.putString("affiliate_click_id", affiliateClickId)
        args.putBoolean("need_to_logout", needToLogout)
        args.putParcelable("onboarding_pages", onboardingInfo)
        purchaseDataToLogin?.let { data -> args.putString("purchase_data_to_login", data) }
        if (!TextUtils.isEmpty(emailInputValue)) {
            args.putString("email_input_value", emailInputValue)
        }
        if (!TextUtils.isEmpty(ksidMigrationLogin)) {
            args.putString("ksid_migration_login", ksidMigrationLogin)
        }
        if (!TextUtils.isEmpty(ksidMigrationPassword)) {
            args.putString("ksid_migration_password", ksidMigrationPassword)
        }
        ksidMigrationAuthType?.let { type ->
            args.putInt("ksid_migration_authtype", type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(className, "onCreate KSFacade.getInstance().isPrepared=" + KSFacade.getInstance()
            .isPrepared)
        // super.onCreate must still run before the early return, which finishes with a canceled
        // result and no content view.
        if (!KSFacade.getInstance().isPrepared) {
            super.onCreate(savedInstanceState)
            cancelAuth()
            return
        }
        // An already installed global RxJava handler is kept; otherwise undelivered errors are
        // only printed.
        if (RxJavaPlugins.getErrorHandler() == null) {
            RxJavaPlugins.setErrorHandler { ex -> logError(ex) }
        }
        // Cleared before any fragment is created, so presenters do not carry over from an earlier
        // instance.
        PresenterProvider.clearPresenters()
        if (intent.extras != null) {
            guestLoginAvailable = intent.getBooleanExtra("ema_guest_login_available", false)
            // A missing key yields "", so affiliateClickId is never null.
            affiliateClickId = intent.extras!!.getString("affiliate_click_id", "")
            needToLogout = intent.getBooleanExtra("need_to_logout", false)
            ksidMigrationLogin = intent.extras!!
                .getString("ksid_migration_login", null)
            ksidMigrationPassword = intent.extras!!
                .getString("ksid_migration_password", null)
            ksidMigrationAuthType = intent.extras!!
                .getInt("ksid_migration_authtype", -1)
            emailInputValue = intent.extras!!.getString("email_input_value", null)
            purchaseDataToLogin = intent.extras!!.getString("purchase_data_to_login", null)
            clearGuestLoginData = intent.getBooleanExtra("ema_clear_guest_login_data", false)
            onboardingInfo = intent.getParcelableExtra("onboarding_pages")
            // -1 means no auth type was passed
            if (ksidMigrationAuthType != null && ksidMigrationAuthType == -1) {
                ksidMigrationAuthType = null
            }
        }

        // A non-empty resource value is stored as the company domain before any fragment reads
        // preferences.
        if (!TextUtils.isEmpty(getString(EmaStrings.ema_fake_login_domain))) {
            EmaPreferences.saveCompanyDomain(getString(EmaStrings.ema_fake_login_domain))
        }

        // Only the guest flag is reset; other saved login data is left as it is.
        if (clearGuestLoginData) {
            EmaPreferences.saveLoggedInAsGuest(false)
        }

        // Runs after the fields and preferences above are set, so fragments restored by the
        // superclass see them.
        super.onCreate(savedInstanceState)

        setContentView(LayoutRes.ema_activity_ema_auth)
        // The listener only logs focus moves.
        findViewById<FrameLayout>(EmaViewIds.rootFL).viewTreeObserver
                .addOnGlobalFocusChangeListener { oldFocus, newFocus ->
                    Log.i(
                            className,
                            "GlobalFocusChangeListener oldFocus=$oldFocus\nnewFocus=$newFocus"
                    )
                }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Called here because the nav host exists only after setContentView; setGraph replaces
        // whatever graph was there.
        navigateToStart()

        // Keyboard state is recomputed on every insets dispatch, and the insets are returned as
        // received.
        findViewById<View>(EmaViewIds.rootFL).setOnApplyWindowInsetsListener { view, insets ->
            Log.i(className, "insets top=${insets.systemWindowInsetTop} " +
                    "bottom=${insets.systemWindowInsetBottom}")
            val fragment = currentFragment
            if (fragment != null) {
                if (UiUtils.isKeyboardShown(insets)) {
                    fragment.onShowKeyboard()
                } else {
                    fragment.onHideKeyboard()
                }
            }
            insets
        }
    }

    override fun onDestroy() {
        Log.i(className, "EmaAuthActivity onDestroy")
        super.onDestroy()
    }

    override fun finish() {
        // cancelAuth also ends here, so each way out of the activity clears the presenters.
        PresenterProvider.clearPresenters()
        super.finish()
    }



    fun cancelAuth() {
        // The result is marked user-canceled and sent with RESULT_CANCELED under the key that
        // EMAHelper.getResult reads.
        val result = EMAResult(false, 0, false, false, null, false)
        result.isUserCanceled = true
        val intent = Intent()
        intent.putExtra("ema_auth_result", result)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    override fun onBackPressed() {
        Log.d(className, "onBackPressed")
        val fragment = currentFragment
        // A fragment that handles back stops the chain; otherwise the nav stack is popped, and
        // when nothing is left to pop the flow is canceled.
        if (fragment?.onBackPressed() == true) return
        if (!Navigation.findNavController(this, EmaViewIds.main_content).popBackStack()) cancelAuth()
    }

    fun navigateToStart() {
        val bundle = Bundle()
        addArgsToBundle(bundle)
        val navController = Navigation.findNavController(this, EmaViewIds.main_content)

        // Example: onboarding not yet shown, three pages and no one-time-password email gives
        // ema_main_nav; zero pages gives ema_auth_nav.
        val graphId = if (EmaPreferences.isOnboardingShowed()) {
            NavIds.ema_auth_nav
        } else if (onboardingInfo?.pages.isNullOrEmpty() ||
            EmaPreferences.hasOneTimePasswordEmail()) {
            NavIds.ema_auth_nav
        } else {
            NavIds.ema_main_nav
        }
        navController.setGraph(graphId, bundle)
    }

    fun isSignUpRequested(): Boolean {
        return signUpRequested
    }

    fun setSignUpRequested(signUpRequested: Boolean) {
        this.signUpRequested = signUpRequested
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * The intent extra is also set to false, so later reads of this activity's intent see the
     * cleared value.
     */
    fun clearNeedToLogout() {
        needToLogout = false
        val intent = intent ?: return
        intent.putExtra("need_to_logout", false)
        setIntent(intent)
    }
}

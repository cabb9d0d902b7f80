/*
 * Builds the Intent that launches EmaAuthActivity. Each setter writes one extra into a single
 * shared Intent and returns the builder, so calls can be chained in any order. The extra keys are
 * the ones EmaAuthActivity.onCreate reads. A startEma variant then sets the target class and
 * launches, either through startActivityForResult with a fixed request code or through an
 * ActivityResultLauncher.
 */
package com.dordezo.sdk.emaui.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.dordezo.sdk.emaui.activity.EmaAuthActivity
import com.dordezo.sdk.emaui.utils.EMAOnboardingInfo

class EmaIntentBuilder {

    /**
     * Every setter mutates this one instance, so reusing a builder keeps the extras set earlier.
     */
    private val intent = Intent()

    fun setOnboardingPages(info: EMAOnboardingInfo): EmaIntentBuilder {
        intent.putExtra("onboarding_pages", info)
        return this
    }

    fun setGuestLoginAvailable(isAvailable: Boolean): EmaIntentBuilder {
        intent.putExtra("ema_guest_login_available", isAvailable)
        return this
    }

    fun setAffiliateClickId(affiliateClickId: String): EmaIntentBuilder {
        intent.putExtra("affiliate_click_id", affiliateClickId)
        return this
    }

    fun setNeedToLogOut(): EmaIntentBuilder {
        intent.putExtra("need_to_logout", true)
        return this
    }

    fun setMigrationCredentials(
        migrateLogin: String?,
        migratePass: String?,
        authType: Int
    ): EmaIntentBuilder {
        // Login and password are stored only when both are non-null, but the auth type is stored
        // regardless.
        if (migrateLogin != null && migratePass != null) {
            intent.putExtra("ksid_migration_login", migrateLogin)
            intent.putExtra("ksid_migration_password", migratePass)
        }
        intent.putExtra("ksid_migration_authtype", authType)
        return this
    }

    fun setEmailInputValue(emailInputValue: String): EmaIntentBuilder {
        intent.putExtra("email_input_value", emailInputValue)
        return this
    }

    fun setLastPurchase(lastPurchase: String): EmaIntentBuilder {
        // An empty string is skipped, so the activity reads null for this key.
        if (lastPurchase.isNotEmpty()) intent.putExtra("purchase_data_to_login", lastPurchase)
        return this
    }

    fun clearGuestLoginData(): EmaIntentBuilder {
        intent.putExtra("ema_clear_guest_login_data", true)
        return this
    }

    @Deprecated("Use new startEma method (startEma(Context, ActivityResultLauncher<Intent>))",
        ReplaceWith("startEma(context, launcher)"))
    fun startEma(starterActivity: Activity) {
        intent.setClass(starterActivity, EmaAuthActivity::class.java)
        // This request code must match the one EMAHelper.getResult checks, or the result is
        // ignored.
        starterActivity.startActivityForResult(intent, 7852)
    }

    @Deprecated("Use new startEma method (startEma(Context, ActivityResultLauncher<Intent>))",
        ReplaceWith("startEma(context, launcher)"))
    fun startEma(fragment: Fragment) {
        intent.setClass(fragment.requireActivity(), EmaAuthActivity::class.java)
        fragment.startActivityForResult(intent, 7852)
    }

    fun startEma(context: Context, launcher: ActivityResultLauncher<Intent>) {
        intent.setClass(context, EmaAuthActivity::class.java)
        launcher.launch(intent)
    }
}

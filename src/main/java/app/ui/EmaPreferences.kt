/*
 * Keeps authentication-related state in key-value preferences through the KSPreferencesManager
 * singleton, with one string key per value declared as internal constants. Each function reads or
 * writes one key, except two. saveLastLogin also sets the user-changed flag, and
 * hasOneTimePasswordEmail builds on getOneTimePasswordEmail. Getters with explicit defaults return
 * them when the key was never written; the others rely on the manager's own default.
 */
package app.ui

import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager

/**
 * These strings are the stored key names, so changing one orphans data already saved under the old
 * key.
 */
internal const val EMA_PREF_KEY_LAST_LOGIN_TYPE = "EMA_PREF_KEY_LAST_LOGIN_TYPE"
internal const val EMA_PREF_KEY_LAST_LOGIN = "EMA_PREF_KEY_LAST_LOGIN"
internal const val EMA_PREF_KEY_LAST_AUTH_STATE = "EMA_PREF_KEY_LAST_AUTH_STATE"
internal const val EMA_PREF_KEY_COMPANY_DOMAIN = "EMA_PREF_KEY_COMPANY_DOMAIN"
internal const val EMA_PREF_KEY_LAST_TIMER_VALUE = "EMA_PREF_KEY_LAST_TIMER_VALUE"
internal const val EMA_PREF_KEY_LAST_LOGIN_UNCONFIRMED = "EMA_PREF_KEY_LAST_LOGIN_UNCONFIRMED"
internal const val EMA_PREF_KEY_ONE_TIME_PASSWORD_EMAIL = "EMA_PREF_KEY_ONE_TIME_PASSWORD_EMAIL"

internal const val EMA_PREF_KEY_LAST_EXCEPTION = "EMA_PREF_KEY_LAST_EXCEPTION"
internal const val EMA_PREF_KEY_USER_CHANGED = "EMA_PREF_KEY_USER_CHANGED"
internal const val EMA_PREF_KEY_GR_TOKEN = "EMA_PREF_KEY_GR_TOKEN"
internal const val EMA_PREF_KEY_USER_LOGGED_IN_AS_GUEST = "EMA_PREF_KEY_USER_LOGGED_IN_AS_GUEST"
internal const val EMA_PREF_KEY_ONBOARDING_SHOWED = "EMA_PREF_KEY_ONBOARDING_SHOWED"
internal const val EMA_PREF_KEY_AUTHORIZED_AFTER_REGISTRATION = "EMA_PREF_KEY_AUTHORIZED_AFTER_REGISTRATION"

object EmaPreferences {

    fun saveCompanyDomain(domain: String) {
        KSPreferencesManager.getInstance().savePreference(EMA_PREF_KEY_COMPANY_DOMAIN, domain)
    }

    fun saveRefreshToken(refreshToken: String) {
        KSPreferencesManager.getInstance().savePreference(EMA_PREF_KEY_GR_TOKEN, refreshToken)
    }

    /**
     * Resets by writing 0 rather than removing the key, so getLastException reads 0 afterwards.
     */
    fun clearLastException() {
        KSPreferencesManager.getInstance().saveIntPreference(EMA_PREF_KEY_LAST_EXCEPTION, 0)
    }

    fun isAuthorizedAfterRegistration(): Boolean {
        return KSPreferencesManager.getInstance()
            .getBooleanPreference(EMA_PREF_KEY_AUTHORIZED_AFTER_REGISTRATION, false)
    }

    fun getCompanyDomain(): String {
        // Returns an empty string, not null, when no domain was saved.
        return KSPreferencesManager.getInstance().getPreference(EMA_PREF_KEY_COMPANY_DOMAIN, "")
    }

    fun getRefreshToken(): String {
        // Same empty-string fallback as the company domain when no token was saved.
        return KSPreferencesManager.getInstance().getPreference(EMA_PREF_KEY_GR_TOKEN, "")
    }

    fun getLastException(): Int {
        return KSPreferencesManager.getInstance().getIntPreference(EMA_PREF_KEY_LAST_EXCEPTION)
    }

    fun getLastTimerValue(): Int {
        // Falls back to 5000 when nothing was stored; saveLastTimerValue stores whatever number
        // the caller passes, unchanged.
        return KSPreferencesManager.getInstance().getIntPreference(EMA_PREF_KEY_LAST_TIMER_VALUE, 5000)
    }

    fun getLastLogin(): String? {
        return KSPreferencesManager.getInstance().getPreference(EMA_PREF_KEY_LAST_LOGIN)
    }

    fun getLastLoginType(): Int {
        return KSPreferencesManager.getInstance().getIntPreference(EMA_PREF_KEY_LAST_LOGIN_TYPE)
    }

    fun isLastLoginUnconfirmed(): Boolean {
        return KSPreferencesManager.getInstance().getBooleanPreference(EMA_PREF_KEY_LAST_LOGIN_UNCONFIRMED)
    }

    fun getOneTimePasswordEmail(): String? {
        // Explicit null default, so callers must handle a missing value; hasOneTimePasswordEmail
        // wraps that check.
        return KSPreferencesManager.getInstance().getPreference(EMA_PREF_KEY_ONE_TIME_PASSWORD_EMAIL, null)
    }

    fun isOnboardingShowed(): Boolean {
        return KSPreferencesManager.getInstance().getBooleanPreference(EMA_PREF_KEY_ONBOARDING_SHOWED, false)
    }

    fun isLoggedInAsGuest(): Boolean {
        return KSPreferencesManager.getInstance().getBooleanPreference(EMA_PREF_KEY_USER_LOGGED_IN_AS_GUEST)
    }

    fun hasOneTimePasswordEmail(): Boolean {
        val oneTimePasswordEmail = getOneTimePasswordEmail()
        // False both for a missing stored email and for an empty one.
        return !(oneTimePasswordEmail == null || oneTimePasswordEmail.isEmpty())
    }

    fun setAuthorizedAfterRegistration(value: Boolean) {
        KSPreferencesManager.getInstance().saveBooleanPreference(EMA_PREF_KEY_AUTHORIZED_AFTER_REGISTRATION, value)
    }

    fun saveLastException(lastException: Int) {
        KSPreferencesManager.getInstance().saveIntPreference(EMA_PREF_KEY_LAST_EXCEPTION, lastException)
    }

    fun saveLastAuthState(lastAuthState: Int) {
        KSPreferencesManager.getInstance().saveIntPreference(EMA_PREF_KEY_LAST_AUTH_STATE, lastAuthState)
    }

    fun saveLastLoginUnconfirmed(lastLoginUnconfirmed: Boolean) {
        KSPreferencesManager.getInstance()
            .saveBooleanPreference(EMA_PREF_KEY_LAST_LOGIN_UNCONFIRMED, lastLoginUnconfirmed)
    }

    fun saveLastTimerValue(timerServerValueSeconds: Int) {
        KSPreferencesManager.getInstance().saveIntPreference(EMA_PREF_KEY_LAST_TIMER_VALUE, timerServerValueSeconds)
    }

    fun saveLastLoginType(type: Int) {
        KSPreferencesManager.getInstance().saveIntPreference(EMA_PREF_KEY_LAST_LOGIN_TYPE, type)
    }

    fun markOnboardingShowed() {
        KSPreferencesManager.getInstance().saveBooleanPreference(EMA_PREF_KEY_ONBOARDING_SHOWED, true)
    }

    fun saveOneTimePasswordEmail(oneTimePasswordEmail: String?) {
        KSPreferencesManager.getInstance().savePreference(EMA_PREF_KEY_ONE_TIME_PASSWORD_EMAIL, oneTimePasswordEmail)
    }

    fun saveUserChanged(userChanged: Boolean) {
        KSPreferencesManager.getInstance().saveBooleanPreference(EMA_PREF_KEY_USER_CHANGED, userChanged)
    }

    /**
     * Every call also flags the user as changed, even when the same login is written again.
     */
    fun saveLastLogin(login: String) {
        KSPreferencesManager.getInstance().savePreference(EMA_PREF_KEY_LAST_LOGIN, login)
        saveUserChanged(true)
    }

    fun saveLoggedInAsGuest(isLoggedInAsGuest: Boolean) {
        KSPreferencesManager.getInstance()
            .saveBooleanPreference(EMA_PREF_KEY_USER_LOGGED_IN_AS_GUEST, isLoggedInAsGuest)
    }
}

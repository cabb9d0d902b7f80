/*
 * Wraps one private SharedPreferences file with typed getters and setters, named accessors for DNS
 * servers and push tokens, and account and banner objects stored as Gson JSON strings. String
 * writes and the wipe in clearAll go through commitEditor, while the other typed writes call apply
 * directly. Saved user info is mirrored into a LiveData that is seeded from storage when the
 * object is built and updated on every saveUserInfo call. clearAll wipes the file but carries a
 * fixed set of device-level keys across the wipe.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.keepsolidsmartdns.api.response.AccountStatus
import com.dordezo.keepsolidsmartdns.api.response.SalesBannerInfo
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication

class AppPreferences {

    companion object {
        private val TAG = AppPreferences::class.java.simpleName
    }

    /**
     * Chooses how commitEditor flushes an editor: SYNC blocks on commit, ASYNC queues apply.
     */
    enum class CommitMode {
        SYNC,
        ASYNC
    }

    /**
     * Never reassigned in this class, so putString and clearAll write synchronously.
     */
    private var commitMode: CommitMode = CommitMode.SYNC

    private val prefs: SharedPreferences = KSDNSApplication.getInstance().getSharedPreferences("com.dordezo.keepsolidsmartdns_prefs", Context.MODE_PRIVATE)

    /**
     * Must stay below prefs: property initializers run in declaration order, and loadUserInfo
     * reads prefs, which would not yet be set if this line came first.
     */
    private val userInfoData: MutableLiveData<KSAccountUserInfo?> = MutableLiveData(loadUserInfo())
    val userInfo: LiveData<KSAccountUserInfo?> = userInfoData

    /**
     * Missing keys read as 0 for getLong and getInt, as false for getBoolean and as null for
     * getString.
     */
    fun getLong(key: String) = prefs.getLong(key, 0)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getInt(key: String) = prefs.getInt(key, 0)
    /**
     * Besides storing the value, each call broadcasts SALES_BANNER_UPDATED, the same action that
     * saveSalesBanner sends.
     */
    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
        KSDNSApplication.getInstance().sendBroadcast(Intent("SALES_BANNER_UPDATED"))
    }

    fun remove(key: String) = prefs.edit().remove(key).apply()

    fun putBoolean(key: String, value: Boolean) {
        Logger.debug(TAG, "putBoolean $prefs")
        prefs.edit().putBoolean(key, value).apply()
    }
    fun getBoolean(key: String): Boolean {
        Logger.debug(TAG, "getBoolean $prefs $key = ${prefs.getBoolean(key, false)}")
        return prefs.getBoolean(key, false)
    }

    /**
     * A null value is accepted; on SharedPreferences, putString(key, null) removes the key, which
     * clearAll depends on when it restores strings that were absent.
     */
    fun putString(key: String, value: String?) {
        Logger.verbose(TAG, "saveStringPreference $key = $value")
        prefs.edit().let {
            it.putString(key, value)
            commitEditor(it)
        }
    }

    fun getString(key: String): String? = prefs.getString(key, null)


    fun isNightMode(configuration: Configuration): Boolean {
        // Masks uiMode down to its night bits, e.g. UI_MODE_NIGHT_YES combined with
        // UI_MODE_TYPE_NORMAL masks to UI_MODE_NIGHT_YES and gives true; FORCE_NIGHT_MODE can
        // switch night mode on while the system is in day mode, but cannot switch it off.
        val fromSystem = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        return fromSystem || getBoolean("FORCE_NIGHT_MODE")
    }

    fun getPrimaryDns() = getString("DNS_PRIMARY")
    fun setPrimaryDns(dns: String?) = putString("DNS_PRIMARY", dns)

    fun getSecondaryDns() = getString("DNS_SECONDARY")
    fun setSecondaryDns(dns: String?) = putString("DNS_SECONDARY", dns)

    fun setFirebaseToken(token: String) = putString("PREF_FIREBASE_TOKEN", token)
    fun getFirebaseToken() = getString("PREF_FIREBASE_TOKEN")

    fun getLastSentFirebaseToken() = getString("PREF_LAST_SENT_FIREBASE_TOKEN")
    fun setLastSentFirebaseToken(token: String) = putString("PREF_LAST_SENT_FIREBASE_TOKEN", token)
    fun clearLastSentFirebaseToken() = remove("PREF_LAST_SENT_FIREBASE_TOKEN")
    fun getUserInfoLiveData() = userInfo

    /**
     * Any parse exception is swallowed and reported as null, so corrupt stored JSON looks the same
     * to callers as no saved user; the account status loaders below follow the same pattern.
     */
    fun loadUserInfo(): KSAccountUserInfo? {
        return try {
            val json = getString("PREF_KS_ACCOUNT_USER_INFO")
            GsonProvider.createGson().fromJson(json, KSAccountUserInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Stores or removes the JSON first and then posts the same object to userInfoData; postValue
     * lets callers on any thread update it, and observers receive the value later on the main
     * thread.
     */
    fun saveUserInfo(accountUserInfo: KSAccountUserInfo?) {
        if (accountUserInfo != null) {
            putString("PREF_KS_ACCOUNT_USER_INFO", GsonProvider.createGson().toJson(accountUserInfo))
            KSDNSApplication.getInstance().setZendeskIdentity(accountUserInfo.userName)
        } else {
            remove("PREF_KS_ACCOUNT_USER_INFO")
        }
        userInfoData.postValue(accountUserInfo)
    }

    /**
     * Unlike the other loaders, a parse exception yields an empty SalesBannerInfo() instead of
     * null.
     */
    fun getSalesBannerInfo() : SalesBannerInfo {
        return try {
            val json = getString("PREF_SALES_BANNER")
            GsonProvider.createGson().fromJson(json, SalesBannerInfo::class.java)
        } catch (e: Exception) {
            SalesBannerInfo()
        }
    }

    fun saveSalesBanner(info: SalesBannerInfo?) {
        if (info != null) putString("PREF_SALES_BANNER", GsonProvider.createGson().toJson(info))
        else remove("PREF_SALES_BANNER")
        KSDNSApplication.getInstance().sendBroadcast(Intent("SALES_BANNER_UPDATED"))
    }

    fun getAccountStatus(): AccountStatus? {
        return try {
            val json = getString("PREF_ACCOUNT_STATUS")
            GsonProvider.createGson().fromJson(json, AccountStatus::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun saveAccountStatus(info: AccountStatus?) {
        if (info != null) putString("PREF_ACCOUNT_STATUS", GsonProvider.createGson().toJson(info))
        else remove("PREF_ACCOUNT_STATUS")
    }

    fun getKsAccountStatus(): KSAccountStatus? {
        return try {
            val json = getString("PREF_KS_ACCOUNT_STATUS")
            GsonProvider.createGson().fromJson(json, KSAccountStatus::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun saveKsAccountStatus(accountUserInfo: KSAccountStatus?) {
        if (accountUserInfo != null) putString("PREF_KS_ACCOUNT_STATUS", GsonProvider.createGson().toJson(accountUserInfo))
        else remove("PREF_KS_ACCOUNT_STATUS")
    }

    /**
     * Reads every preserved value before clearing, because after clear() the getters would only
     * return defaults.
     */
    fun clearAll() {
        Logger.debug(TAG, "clearAll")
        val firebaseToken = getFirebaseToken()
        Logger.debug(TAG, "clearAll PREF_FIREBASE_TOKEN=$firebaseToken")
        val primaryDns = getPrimaryDns()
        val secondaryDns = getSecondaryDns()
        val howToUseShowed = getBoolean("HOW_TO_USE_SHOWED")
        val rateUsShowedTime = getLong("RATE_US_SHOWED_TIME")
        val rateUsShowedVersion = getString("RATE_US_SHOWED_VERSION")
        val forceNightMode = getBoolean("FORCE_NIGHT_MODE")
        val afFirstLoginRegistration = getBoolean("PREF_AF_FIRST_LOGIN_REGISTRATION")
        val afFirstOpen = getBoolean("PREF_AF_FIRST_OPEN")
        // Goes through commitEditor, so with SYNC the wipe is written before the restoring writes
        // below run.
        prefs.edit().let {
            it.clear()
            commitEditor(it)
        }
        // Values that were absent come back as their getter defaults: a missing
        // RATE_US_SHOWED_TIME is rewritten as 0 and a missing boolean as false, while a null
        // string removes its key again.
        putString("PREF_FIREBASE_TOKEN", firebaseToken)
        setPrimaryDns(primaryDns)
        setSecondaryDns(secondaryDns)
        putBoolean("HOW_TO_USE_SHOWED", howToUseShowed)
        putLong("RATE_US_SHOWED_TIME", rateUsShowedTime)
        putString("RATE_US_SHOWED_VERSION", rateUsShowedVersion)
        putBoolean("FORCE_NIGHT_MODE", forceNightMode)
        putBoolean("PREF_AF_FIRST_LOGIN_REGISTRATION", afFirstLoginRegistration)
        putBoolean("PREF_AF_FIRST_OPEN", afFirstOpen)
    }

    /**
     * Called only by putString and clearAll; the other setters call apply directly, whatever
     * commitMode is.
     */
    private fun commitEditor(edit: SharedPreferences.Editor) {
        when (commitMode) {
            CommitMode.SYNC -> edit.commit()
            CommitMode.ASYNC -> edit.apply()
        }
    }

}

/*
 * Sends install, account and purchase events to AppsFlyer. First-open, registration and login are
 * each kept to one send by boolean flags stored through AppPreferences. Each of those methods
 * checks its flag, logs the event and only then sets the flag, so a failure between those two
 * steps lets the event go out again on a later call. Purchases have no such flag: every non-null
 * purchase sends two events.
 */
package app.core

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.dordezo.keepsolidsmartdns.api.response.APIRecurringType
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo

class AnalyticsTracker(private val context: Context, private val preferencesManager: AppPreferences) {

    private val logTag: String = AnalyticsTracker::class.java.simpleName

    fun trackFirstOpen() {
        Logger.warning(logTag, "trackFistOpen")
        if (preferencesManager.getBoolean("PREF_AF_FIRST_OPEN"))
            return
        AppsFlyerLib.getInstance().logEvent(context, "first_open", HashMap())
        preferencesManager.putBoolean("PREF_AF_FIRST_OPEN", true)
    }

    fun trackRegistration() {
        Logger.warning(logTag, "trackRegistration")
        // This flag is shared with trackLogin, so whichever of registration or login runs first is
        // the only one of the two ever sent.
        if (preferencesManager.getBoolean("PREF_AF_FIRST_LOGIN_REGISTRATION"))
            return
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", HashMap())
        preferencesManager.putBoolean("PREF_AF_FIRST_LOGIN_REGISTRATION", true)
    }

    fun trackLogin() {
        Logger.warning(logTag, "trackLogin")
        if (preferencesManager.getBoolean("PREF_AF_FIRST_LOGIN_REGISTRATION"))
            return
        AppsFlyerLib.getInstance().logEvent(context, "af_login", HashMap())
        preferencesManager.putBoolean("PREF_AF_FIRST_LOGIN_REGISTRATION", true)
    }

    fun trackPurchase(purchase: SdnsPurchaseInfo?) {
        Logger.warning(logTag, "trackPurchase purchase=${purchase?.id}")
        if (purchase == null)
            return
        val eventValue: MutableMap<String, Any> = HashMap()
        eventValue["af_revenue"] = purchase.cost.toFloat()
        eventValue["af_currency"] = purchase.currency.toString()
        eventValue["af_content_id"] = purchase.id
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue)

        // Picks a second event name from the bundle flag and the recurring period. For example, a
        // bundled YEARLY purchase gives purchased_1year_mono_defense. Any period other than
        // MONTHLY, YEARLY or INFINITY falls to purchased_other in both branches.
        val eventName =
            if(purchase.mdBundle){
                 when(purchase.getRecurringPeriod()){
                    APIRecurringType.MONTHLY -> "purchased_1month_mono_defense"
                    APIRecurringType.YEARLY -> "purchased_1year_mono_defense"
                    APIRecurringType.INFINITY -> "purchased_infinity_mono_defense"

                     else -> "purchased_other"
                 }
            } else {
                when (purchase.getRecurringPeriod()) {
                    APIRecurringType.MONTHLY -> "purchased_1month"
                    APIRecurringType.YEARLY -> "purchased_1year"
                    APIRecurringType.INFINITY -> "purchased_infinity"

                    else -> "purchased_other"
                }
            }
        AppsFlyerLib.getInstance().logEvent(context, eventName, HashMap())
    }
}

/*
 * Forwards app analytics events to Firebase Analytics and turns purchase records into fixed event
 * names. Each instance registers itself with the `Analytics` singleton when it is built, so
 * `logEvent` and `logEventWithParams` calls reach `sendEvent`. `sendEvent` rewrites the event name
 * and parameter keys into lowercase letters, digits and underscores before logging. `logPurchase`
 * picks an event from the bundle flag, the recurring period and the period length. Periods it does
 * not recognise go to `logOtherPurchase`, which sends a generic event carrying the purchase id.
 */
package app.notifications

import android.os.Bundle
import app.core.Logger
import app.ui.Analytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.dordezo.keepsolidsmartdns.api.response.APIRecurringType
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo
import java.util.Locale

private const val logPurchased1Month = "purchased_1month"
private const val logPurchased1Year = "purchased_1year"
private const val logPurchased3Years = "purchased_3years"
private const val logPurchasedInfinity = "purchased_infinity"
private const val logPurchased1MonthMDBundle = "purchased_1month_mono_defense"
private const val logPurchased1YearMDBundle = "purchased_1year_mono_defense"
private const val logPurchased3YearMDBundle = "purchased_3year_mono_defense"
private const val logPurchased1InfinityMDBundle = "purchased_infinity_mono_defense"
private const val logPurchasedOther = "purchased_other"

/**
 * Registration happens in `init`, so constructing the logger is enough to start receiving events.
 */
class AnalyticsLogger(private val analytics: FirebaseAnalytics) : Analytics.EventListener {

    private val logTag = AnalyticsLogger::class.java.simpleName

    init {
        Analytics.getInstance().addListener(this)
    }

    override fun logEvent(name: String) {
        sendEvent(name)
    }

    override fun logEventWithParams(category: String, params: Map<String, String>?) {
        sendEvent(category, params)
    }

    fun sendEvent(category: String, params: Map<String, String>? = null) {
        val bundle = Bundle()
        // Event and parameter names may only contain letters, digits and underscores
        params?.forEach {
            // Every other character becomes an underscore, so "Plan-Type" becomes "plan_type".
            // Keys that differ only in such characters or in case end up the same, and the later
            // value overwrites the earlier one in the Bundle.
            val key = it.key.replace("[^A-Za-z0-9_]".toRegex(), "_").lowercase(
                Locale.getDefault()
            )
            bundle.putString(key, it.value)
        }

        // The category gets the same treatment, so "Screen Open" is logged as "screen_open".
        val eventName = category.replace("[^A-Za-z0-9_]".toRegex(), "_").lowercase(
            Locale.getDefault()
        )
        analytics.logEvent(eventName, bundle)
    }

    fun logPurchase(purchase: SdnsPurchaseInfo?) {
        // This runs before the null check, so a null purchase is still logged, with a null id.
        Logger.warning(logTag, "logPurchase purchase=${purchase?.id}")
        if (purchase == null) return
        if (purchase.mdBundle) {
            when (purchase.getRecurringPeriod()) {
                APIRecurringType.MONTHLY -> sendEvent(logPurchased1MonthMDBundle)
                APIRecurringType.YEARLY -> {
                    // Only a length of exactly 1 counts as one year; any other value, such as 2 or
                    // 0, is reported under the three-year name.
                    when (purchase.periodLength) {
                        1 -> sendEvent(logPurchased1YearMDBundle)
                        else -> sendEvent(logPurchased3YearMDBundle)
                    }
                }
                APIRecurringType.INFINITY -> sendEvent(logPurchased1InfinityMDBundle)
                else -> {
                    logOtherPurchase(purchase)
                }
            }
        } else {
            when (purchase.getRecurringPeriod()) {
                APIRecurringType.MONTHLY -> sendEvent(logPurchased1Month)
                APIRecurringType.YEARLY -> {
                    when (purchase.periodLength) {
                        1 -> sendEvent(logPurchased1Year)
                        else -> sendEvent(logPurchased3Years)
                    }
                }
                APIRecurringType.INFINITY -> sendEvent(logPurchasedInfinity)
                else -> {
                    logOtherPurchase(purchase)
                }
            }
        }
    }

    /**
     * The purchase id is the only parameter and goes under the key "purchase_id".
     */
    fun logOtherPurchase(purchase: SdnsPurchaseInfo) {
        sendEvent(
            logPurchasedOther,
            mapOf(Pair("purchase_id", purchase.id))
        )
    }

}

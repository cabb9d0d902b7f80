/*
 * Account status model read by Gson. It holds the expiry timestamp, the response's own current
 * timestamp, and the caller's current and whitelisted IPs. timeLeft subtracts one timestamp from
 * the other, so the result never depends on the device clock. getTimeLeftString splits that
 * difference with DateComponents and builds a localised text from its two largest non-zero units.
 */
package com.dordezo.keepsolidsmartdns.api.response

import android.content.res.Resources
import app.core.Logger
import com.google.gson.annotations.SerializedName
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.DateComponents
import com.dordezo.keepsolidsmartdns.R

class AccountStatus(private val expiration: Long,
                    @SerializedName("today_timestamp") private val todayTimestamp: Long,
                    @SerializedName("current_ip") val currentIp: String,
                    @SerializedName("whitelisted_ip") var whitelistedIp: String?) {

    @SerializedName("is_lifetime") val isLifetimeSubscription: Boolean = false
    @SerializedName("is_md_lifetime") val isMdLifetime: Boolean = false


    /**
     * Returns text such as "1 year 3 months" or "2 days 5 hours". When no time is left, it returns
     * the suspended string instead.
     */
    fun getTimeLeftString(resources: Resources): String {
        val remainingDetails: String
        val timeLeft = timeLeft()
        // Zero and negative values both give the suspended text; only a positive remainder is
        // broken into units.
        if (timeLeft >= 0) {
            if (timeLeft > 0) {
                val components = DateComponents(timeLeft)
                if (components.years() > 0) {
                    // A span of more than 50 years shows as an infinite plan instead of a count of
                    // years.
                    if (components.years() > 50) {
                        remainingDetails = resources.getString(R.string.S_INIFINITE_PLAN)
                    } else if (components.yearMonthPart() > 0) {
                        remainingDetails = String.format("%d %s %d %s", components.years(), resources.getString(R.string.S_YEAR), components.yearMonthPart(), resources.getString(R.string.S_MONTHS))
                    } else {
                        remainingDetails = String.format("%d %s %d %s", components.years(), resources.getString(R.string.S_YEAR), components.monthsDayPart(), resources.getString(R.string.S_DAYS))
                    }
                } else if (components.months() > 0) {
                    remainingDetails = String.format("%d %s %d %s", components.months(), resources.getString(R.string.S_MONTHS), components.monthsDayPart(), resources.getString(R.string.S_DAYS))
                } else if (components.days() > 0) {
                    remainingDetails = String.format("%d %s %d %s", components.days(), resources.getString(R.string.S_DAYS), components.daysHourPart(), resources.getString(R.string.S_HOURS))
                } else if (components.hours() > 0) {
                    remainingDetails = String.format("%d %s %d %s", components.hours(), resources.getString(R.string.S_HOURS), components.hourMinutePart(), resources.getString(R.string.S_MINUTES))
                } else if (components.minutes() > 0) {
                    // Below one hour only a single unit shows, so the text reads like "42
                    // minutes".
                    remainingDetails = String.format("%d %s", components.hourMinutePart(), resources.getString(R.string.S_MINUTES))
                } else {
                    // A positive remainder of under one minute still reads as suspended.
                    remainingDetails = resources.getString(R.string.S_SUSPENDED)
                }

                // Logs only when the remainder was positive.
                Logger.debug(LOG_TAG, "remainingDetails = $remainingDetails")

            } else {
                remainingDetails = resources.getString(R.string.S_SUSPENDED)
            }
        } else {
            remainingDetails = resources.getString(R.string.S_SUSPENDED)
        }

        return remainingDetails
    }

    /**
     * Gives a negative result once the expiry is earlier than the response's current timestamp.
     */
    fun timeLeft(): Long {
        return expiration - todayTimestamp
    }

    companion object {
        private val LOG_TAG = AccountStatus::class.java.simpleName
    }
}

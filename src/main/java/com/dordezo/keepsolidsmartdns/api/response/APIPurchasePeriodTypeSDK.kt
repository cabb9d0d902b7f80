package com.dordezo.keepsolidsmartdns.api.response

/**
 * Period unit of a purchase ("day", "month", "year" in the API, any letter case).
 */
enum class APIPurchasePeriodTypeSDK(private val days: Int) {
    DAY(1),
    MONTH(30),
    YEAR(365),
    UNKNOWN(0);

    /**
     * Approximate length of one period in days; UNKNOWN gives 0.
     */
    fun days(): Int = days

    companion object {
        fun parse(value: String?): APIPurchasePeriodTypeSDK =
            values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}

/*
 * Lists the recurrence kinds: yearly, monthly, or infinite.
 */
package com.dordezo.keepsolidsmartdns.api.response

enum class APIRecurringType {
    YEARLY,
    MONTHLY,
    INFINITY
}

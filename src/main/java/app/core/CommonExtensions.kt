/*
 * Shared helpers for classifying failed network calls, turning an unsuccessful OkHttp response
 * into a KsdnsApiException, comparing calendar dates, and small collection and time conversions.
 * The two isUnauthorizedOrUnavailable variants test the same two HTTP codes: one on a thrown
 * KsdnsApiException and one on a raw Response.
 */
package app.core

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.keepsolidsmartdns.api.exceptions.KsdnsApiException
import com.dordezo.keepsolidsmartdns.api.response.APIBaseResponse
import okhttp3.Response
import java.lang.reflect.Type
import java.util.Calendar
import java.util.concurrent.TimeUnit

// 401 Unauthorized or 503 Service Unavailable
fun Throwable.isUnauthorizedOrUnavailable(): Boolean {
    if (this is KsdnsApiException)
        if (code == 401 || code == 503)
            return true
    return false
}

fun Response.isUnauthorizedOrUnavailable() =
    code == 401 || code == 503

//return difference in days between this and date2
fun Calendar.daysBetween(date2: Calendar): Long {
    // Copies both calendars and rebuilds them from year, month and day only, dropping the time of
    // day while keeping each calendar's own time zone. For example, this at 23:50 on the 1st and
    // date2 at 00:10 on the 2nd gives 1, not 0.
    val dateCalendar1 = clone() as Calendar
    dateCalendar1.clear()
    dateCalendar1.set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH))

    val dateCalendar2 = date2.clone() as Calendar
    dateCalendar2.clear()
    dateCalendar2.set(date2[Calendar.YEAR], date2[Calendar.MONTH], date2[Calendar.DAY_OF_MONTH])

    // Positive when date2 is later than this, negative when earlier. Rounded, so a daylight
    // saving change inside the span (a day of 23 or 25 hours) still counts as a whole day.
    val diff = dateCalendar2.timeInMillis - dateCalendar1.timeInMillis
    return Math.round(diff.toDouble() / TimeUnit.DAYS.toMillis(1))

}

fun Throwable.isSessionErrorOrUnavailable(): Boolean {
    if (this is KSException)
        // Reads the code from the KSException's response object, so only that exception type
        // carrying 2500 or 503 matches.
        if (response.responseCode == 2500 || response.responseCode == 503)
            return true
    return false
}

fun Response.checkResponse(): Response {
    if (this.isSuccessful) {
        return this
    } else {
        // The error body is peeked, capped at 1024 * 1024 bytes, so the response's own body stays
        // unread for later callers. Any parse failure yields null and leads to the Body==null
        // exception.
        val errorType: Type = object : TypeToken<APIBaseResponse<JsonElement>>() {}.type
        val apiResponse: APIBaseResponse<JsonElement>? =
            try {
                val parser = GsonProvider.createGson()
                parser.fromJson(this.peekBody(1024 * 1024).string(), errorType)
            } catch (e: Exception) {
                null
            }
        if (apiResponse != null) {
            if (apiResponse.success == true) {
                if (apiResponse.data != null) {
                    return this
                } else {
                    throw KsdnsApiException(
                        code,
                        "Data==null" + apiResponse.data.toString(),
                        apiResponse.message
                    )
                }
            } else {
                throw KsdnsApiException(
                    code,
                    "Success==" + apiResponse.success + " " + apiResponse.data.toString(),
                    apiResponse.message
                )
            }
        } else {
            throw KsdnsApiException(code, "Body==null", null)
        }
    }
}

fun <T> List<T>.toArrayList(): ArrayList<T> {
    return toCollection(ArrayList())
}

fun Long.calendarFromMillis(): Calendar {
    return Calendar.getInstance().apply { timeInMillis = this@calendarFromMillis }
}

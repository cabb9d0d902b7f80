/*
 * Builds a notification model from a string map and checks it while constructing. The constructor
 * throws `IllegalArgumentException` in three cases: the map is null, all four text fields are
 * empty, or "channel" or "notification_id" is missing or not an integer. Buttons come from a JSON
 * array string, and malformed JSON just leaves the button list empty. `displayTitle` and
 * `displayBody` then pick the short or full text for display.
 */
package app.notifications

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotificationPayload(dataObject: Map<String, String>?) {

    var title: String? = null
    var body: String? = null
    var shortTitle: String? = null
    var shortBody: String? = null
    private var buttons = ArrayList<NotificationButton>()
    private var channel = 0
    private var notificationId = 0
    var image: String? = null
    private var icon: String? = null
    private var action: String? = null

    init {
        if (dataObject != null) {
            title = dataObject["title"]
            body = dataObject["body"]
            shortTitle = dataObject["short_title"]
            shortBody = dataObject["short_body"]
            // The payload only needs one non-empty text, so a map holding only "body" passes this
            // check.
            if (TextUtils.isEmpty(shortTitle) && TextUtils.isEmpty(title) &&
                TextUtils.isEmpty(shortBody) && TextUtils.isEmpty(body)
            ) {
                throw IllegalArgumentException("Notification has no any title or message!")
            }

            try {
                // `getValue` throws `NoSuchElementException` when a key is missing, and `toInt`
                // throws `NumberFormatException` on values like "1.5" or "". Both end up as the
                // same `IllegalArgumentException`.
                channel = dataObject.getValue("channel").toInt()
                notificationId = dataObject.getValue("notification_id").toInt()
            } catch (ex: NoSuchElementException) {
                ex.printStackTrace()
                throw IllegalArgumentException("Wrong notification ID data!")
            } catch (ex: NumberFormatException) {
                ex.printStackTrace()
                throw IllegalArgumentException("Wrong notification ID data!")
            }
            image = dataObject["image"]
            icon = dataObject["icon"]
            action = dataObject["action"]
            var jsonArray: JSONArray? = null
            // A JSON parse failure is only printed; `jsonArray` stays null and the notification is
            // still built without buttons.
            if (dataObject["buttons"] != null) {
                try {
                    jsonArray = JSONArray(dataObject["buttons"])
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
            val list = ArrayList<NotificationButton>()
            if (jsonArray != null && jsonArray.length() > 0) {
                val size = jsonArray.length()
                for (i in 0 until size) {
                    val jsonObject: JSONObject = jsonArray.optJSONObject(i)
                    // `isNull` is true when a key is absent or set to JSON null, so an element
                    // like {"text":"Open"} is skipped.
                    if (!jsonObject.isNull("text") && !jsonObject.isNull("path")) {
                        list.add(
                            NotificationButton(
                                jsonObject.optString("text"),
                                jsonObject.optString("path")
                            )
                        )
                    }
                }
            }
            // The field is replaced with a fresh list every time, and that list may be empty.
            buttons = list
        } else {
            throw IllegalArgumentException("Data payload can't be null!")
        }
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes the payload's buttons.
     */
    fun getButtons(): ArrayList<NotificationButton> {
        return buttons
    }

    fun getChannel(): Int {
        return channel
    }

    fun getIcon(): String? {
        return icon
    }

    fun getAction(): String? {
        return action
    }

    fun getNotificationId(): Int {
        return notificationId
    }

    // The short variants take precedence when present
    val displayBody: String?
        get() = if (shortBody.isNullOrEmpty()) body else shortBody
    /**
     * Example: with shortTitle "" and title "Sale", this returns "Sale".
     */
    val displayTitle: String?
        get() = if (shortTitle.isNullOrEmpty()) title else shortTitle

    /**
     * Holds one button's label and target; the constructor argument `action` is stored as `path`.
     */
    class NotificationButton(text: String?, action: String?) {
        private val text: String?
        private val path: String?
        fun getPath(): String? {
            return path
        }

        fun getText(): String? {
            return text
        }

        init {
            this.text = text
            path = action
        }
    }
}

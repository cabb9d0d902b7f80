/*
 * Maps raw event strings to enum values; "CUSTOM_APP_EVENTS" becomes CUSTOM, and any unmatched
 * string becomes OTHER.
 */
package ads.event

enum class AdEventType {

  MOBILE_APP_INSTALL,
  CUSTOM,
  OTHER;

  companion object {

    fun fromRawValue(rawValue: String): AdEventType {
      return when (rawValue) {
        "MOBILE_APP_INSTALL" -> MOBILE_APP_INSTALL
        "CUSTOM_APP_EVENTS" -> CUSTOM
        else -> OTHER
      }
    }
  }
}

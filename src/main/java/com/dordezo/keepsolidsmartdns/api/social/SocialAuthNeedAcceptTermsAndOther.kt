/*
 * Exception subclass whose only data is the needEmail flag.
 */
package com.dordezo.keepsolidsmartdns.api.social

class SocialAuthNeedAcceptTermsAndOther(val needEmail: Boolean) : Exception()

/*
 * Exception subclass with no message, cause or fields of its own.
 */
package com.dordezo.keepsolidsmartdns.api.social

class SocialAuthCanceled : Exception()

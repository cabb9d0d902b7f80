/*
 * Marker exception with an empty message; callers recognise it by its type alone.
 */
package com.dordezo.keepsolidsmartdns.api.exceptions

class EMANeedConfirmationException : Exception("")

/*
 * An Exception subclass whose only payload is the nullable message given to its constructor.
 */
package com.dordezo.keepsolidsmartdns.api.response

class BradaZaCantReAuthException(message: String?) : Exception(message)

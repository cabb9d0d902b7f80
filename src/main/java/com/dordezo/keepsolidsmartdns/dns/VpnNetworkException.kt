/*
 * Exception type for VPN network errors, carrying no message or cause.
 */
package com.dordezo.keepsolidsmartdns.dns

class VpnNetworkException : Exception()

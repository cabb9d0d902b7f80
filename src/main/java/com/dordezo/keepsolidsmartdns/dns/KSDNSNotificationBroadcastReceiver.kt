package com.dordezo.keepsolidsmartdns.dns

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the Disconnect action of the DNS service's notification.
 */
class KSDNSNotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        KSDNSService.disable(context)
    }
}

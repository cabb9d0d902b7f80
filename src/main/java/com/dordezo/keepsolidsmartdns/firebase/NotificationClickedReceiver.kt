/*
 * Handles a tap on a notification. It logs an analytics event. When the intent carries an
 * "INTENT_NOTIFICATION_ID" extra, it cancels that notification, closes the notification panel
 * below Android 12, and reports the id to AccountService on a background thread. It then opens
 * either MainActivity with the incoming extras copied over, or the "INTENT_URL" address through an
 * ACTION_VIEW intent.
 */
package com.dordezo.keepsolidsmartdns.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.dordezo.keepsolidsmartdns.MainActivity
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import api.bradaza.AccountService
import app.core.Logger
import app.core.NotificationHelper
import org.koin.core.component.KoinComponent

class NotificationClickedReceiver : BroadcastReceiver(), KoinComponent {

    private val logTag = NotificationClickedReceiver::class.java.simpleName

    private val koinInstance by lazy { getKoin() }

    private val accountService: AccountService by lazy {
        koinInstance.get(AccountService::class, null, null)
    }

    override fun onReceive(context: Context, intent: Intent) {
        Logger.warning(logTag, "onReceive")
        KSDNSApplication.getInstance().firebaseAnalyticsHelper.sendEvent("bradaza_notification_open")
        // -1 marks a missing extra. Such an intent skips the cancel, panel close and statistic
        // steps, but still opens an activity.
        val notificationId = intent.getIntExtra("INTENT_NOTIFICATION_ID", -1)
        Logger.warning(logTag, "onReceive notificationId=$notificationId")
        if (notificationId != -1) {
            NotificationHelper.cancelNotification(context, notificationId)
            //close notification panel (from Android 12 the system closes it and refuses this broadcast)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            Thread {
                accountService.pushStatistic(4, notificationId)
            }.start()
        }
        val url = intent.getStringExtra("INTENT_URL")
        if (url.isNullOrEmpty()) {
            val activityIntent = Intent(context, MainActivity::class.java)
            // NEW_TASK is required because a receiver's context has no activity task to start
            // into.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activityIntent.putExtras(intent)
            context.startActivity(activityIntent)
        } else {
            val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(activityIntent)
        }
    }
}

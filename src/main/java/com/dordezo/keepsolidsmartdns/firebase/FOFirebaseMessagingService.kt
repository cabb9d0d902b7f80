/*
 * Handles incoming Firebase Cloud Messaging pushes and token refreshes. A message with a
 * notification block is shown as a plain notification; when a deep link can be resolved from its
 * "target" and "bundleId" data, the notification also gets a URL intent. A data-only message is
 * parsed into a NotificationPayload, reported to AccountService on a background thread, and shown
 * as a push notification. New tokens are passed to the application object on a separate thread.
 * AccountService is fetched from Koin only when first used.
 */
package com.dordezo.keepsolidsmartdns.firebase

import android.annotation.SuppressLint
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import api.bradaza.AccountService
import app.core.Logger
import app.core.NotificationHelper
import app.navigation.NavigationManager
import app.notifications.NotificationPayload
import org.koin.core.component.KoinComponent
import com.google.firebase.crashlytics.FirebaseCrashlytics

class FOFirebaseMessagingService : FirebaseMessagingService(), KoinComponent {

    private val logTag: String = FOFirebaseMessagingService::class.java.simpleName

    /**
     * Resolved when the service is constructed, but accountService reads from it only on first
     * use, which happens only on the data-only path.
     */
    private val koinInstance = getKoin()

    private val accountService: AccountService by lazy {
        koinInstance.get(AccountService::class, null, null)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        KSDNSApplication.getInstance().firebaseAnalyticsHelper.sendEvent("bradaza_notification_receive")
        Logger.warning(logTag, "onMessageReceived ${remoteMessage}")
        for (entry in remoteMessage.data) {
            Logger.warning(logTag, "onMessageReceived ${entry.key} ${entry.value}")
        }

        val firebaseNotification = remoteMessage.notification
        if (firebaseNotification != null) {
            var text: String? = null
            var title: String? = null
            try {
                text = firebaseNotification.body
                title = firebaseNotification.title
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // A null or empty body ends handling without showing anything, including when reading
            // the fields threw; a title alone is not enough.
            if (text.isNullOrEmpty()) {
                return
            }
            val url = NavigationManager.resolveDeepLink(
                remoteMessage.data["target"], remoteMessage.data["bundleId"])

            if (url.isNullOrEmpty()) {
                NotificationHelper.showNotification(applicationContext, title, text)
            } else {
                // The low 32 bits of the millisecond clock serve as the id for both the
                // notification and its URL intent.
                val id = System.currentTimeMillis().toInt()
                NotificationHelper.showNotification(
                    applicationContext, title, text, id,
                    NotificationHelper.createUrlIntent(
                        this@FOFirebaseMessagingService, url, id))
            }
        } else {
            val pushNotification = try {
                NotificationPayload(remoteMessage.data)
            } catch (e: IllegalArgumentException) {
                return
            }
            // The statistic call runs on its own thread, so this callback is not blocked and the
            // notification is shown without waiting for it.
            Thread {
                accountService.pushStatistic(3, pushNotification.getNotificationId())
            }.start()
            NotificationHelper.showPushNotification(applicationContext, pushNotification)
        }
    }

    @SuppressLint("CheckResult")
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.warning(logTag, "onNewToken")
        Thread {
            KSDNSApplication.getInstance().onFirebaseTokenReceived(token)
        }.start()
    }
}

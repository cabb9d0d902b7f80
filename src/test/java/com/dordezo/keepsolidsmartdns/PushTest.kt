/*
 * Tests for push handling. They feed data-only RemoteMessages straight into
 * FOFirebaseMessagingService and read the posted notifications through the shadow
 * NotificationManager. The test server's push statistics record arrival as type 3 and taps as type
 * 4, tied to the notification id. The server's token list shows which Firebase tokens were sent.
 * The service is created lazily once per test instance, after startApp has run.
 */
package com.dordezo.keepsolidsmartdns

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import com.dordezo.keepsolidsmartdns.firebase.FOFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    private val app get() = KSDNSApplication.getInstance()
    private val service by lazy { Robolectric.buildService(FOFirebaseMessagingService::class.java).create().get() }

    private fun signIn(email: String) {
        server.addAccount(email, "secret-42", true)
        KSFacade.getInstance().authorizer.authorizeWithLogin(email, "secret-42")
    }

    /** Delivers a data message on a background thread, as the push host does, and returns the posted notification. */
    private fun push(id: Int, vararg extra: Pair<String, String>): Notification {
        // Default fields give a title, body, channel and notification id. Extra pairs with the
        // same key replace a default, since map plus pairs overwrites keys.
        val data = mapOf("title" to "Sale", "body" to "Half price today", "channel" to "2", "notification_id" to "$id") + extra
        // The local copy forces the lazy service to be created on the test thread before the
        // worker thread uses it.
        val service = service
        // Delivery runs on its own thread, so the notification is awaited instead of checked at
        // once.
        Thread { service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build()) }.start()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil("notification $id") { nm.getNotification(id) != null }
        return nm.getNotification(id)
    }

    private fun stat(type: Int, id: Int) = server.pushStatistics().any { it.type == type && it.notificationId == id }

    @Test
    fun messageIsShownOnItsChannelAndItsArrivalReported() {
        startApp()
        signIn("push-arrive@example.com")
        val n = push(7101, "icon" to server.baseUrl() + "pages/icon.png",
            "buttons" to """[{"text":"Open offer","path":"app/purchases"},{"text":"no path"}]""")
        assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Half price today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The channel value 2 from the message is carried into the notification's channel id.
        assertEquals("com.dordezo.keepsolidsmartdns.utils.fcm.channel.id.2.4", n.channelId)
        // Only buttons that have a path become notification actions.
        assertEquals(listOf("Open offer"), n.actions.map { it.title.toString() })
        assertEquals(R.drawable.notification_icon, n.smallIcon.resId)
        // Arrival is reported as type 3 under the email of the signed-in account.
        waitUntil("arrival reported") { server.pushStatistics().any { it == stubs.server.StandInServer.PushStat("push-arrive@example.com", 3, 7101) } }
    }

    @Test
    fun tapReportsAndOpensTheTargetOrMainActivity() {
        startApp()
        val withTarget = push(7102, "action" to "app/managemyip")
        // Sending the content intent acts like a tap on the notification.
        withTarget.contentIntent.send()
        waitUntil("tap reported") { stat(4, 7102) }
        // Drains every started activity, and exactly one of them must be the view intent for the
        // push's action link.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val view = started.single { it.action == Intent.ACTION_VIEW }
        assertEquals("bradaza://app/managemyip", view.dataString)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        // The tapped notification is removed.
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7102))

        // A push without an action opens MainActivity directly and passes the notification id as
        // an extra.
        push(7103).contentIntent.send()
        waitUntil("tap reported") { stat(4, 7103) }
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(7103, main.getIntExtra("INTENT_NOTIFICATION_ID", -1))
    }

    @Test
    fun messageWithoutChannelIsDropped() {
        startApp()
        // Called on the test thread, so the missing notification can be asserted right away. A
        // message without a channel posts nothing.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com")
            .setData(mapOf("title" to "Sale", "notification_id" to "7104")).build())
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7104))
    }

    @Test
    fun newTokenIsSentOnceAndOnlyWhileSignedIn() {
        startApp()
        // While signed out, the token is stored but never marked as sent.
        app.onFirebaseTokenReceived("token-signed-out")
        assertEquals("token-signed-out", app.tokenStorage.getFirebaseToken())
        assertNull(app.tokenStorage.getLastSentFirebaseToken())

        signIn("push-token@example.com")
        // Once signed in, a new token is sent to the server.
        service.onNewToken("token-1")
        waitUntil("token sent") { app.tokenStorage.getLastSentFirebaseToken() == "token-1" }
        // Receiving the same token again does not send it a second time, so the server holds it
        // only once.
        app.onFirebaseTokenReceived("token-1")
        assertEquals(listOf("token-1"), server.pushTokens("push-token@example.com"))
    }
}

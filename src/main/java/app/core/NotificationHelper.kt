/*
 * Builds and posts system notifications, either from a push payload or from a plain title and
 * message. A push payload is turned into a click PendingIntent, a large icon downloaded from its
 * URL or taken from resources, one action per payload button and, on Android O and later, a
 * channel chosen by the payload's channel type. Every click target is a broadcast to
 * NotificationClickedReceiver that carries the notification id and, when the action resolves to a
 * URL, that URL. PendingIntent request codes come from one shared counter, so intents for
 * different notifications never merge into one.
 */
package app.core

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import app.notifications.NotificationPayload
import androidx.core.app.NotificationCompat
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.firebase.NotificationClickedReceiver
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

object NotificationHelper {

    private val TAG = NotificationHelper::class.java.simpleName
    /**
     * Gives each PendingIntent a new request code. These intents target the same receiver and
     * differ only in extras, which intent matching ignores, so a repeated code would make
     * getBroadcast return the earlier PendingIntent with its old extras.
     */
    private val pendingIntentCounter = AtomicInteger(1)

    fun cancelNotification(context: Context?, notificationId: Int?) {
        if (context != null && notificationId != null) {
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            mNotificationManager?.cancel(notificationId)
        }
    }

    /**
     * Types 1 and 3 share one channel id and type 2 has its own; any other value, including 0,
     * falls through to a default channel.
     */
    private fun channelIdFor(ntfType: Int): String {
        return when (ntfType) {
            1 -> "com.dordezo.keepsolidsmartdns.utils.fcm.channel.id.3"
            2 -> "com.dordezo.keepsolidsmartdns.utils.fcm.channel.id.2.4"
            3 -> "com.dordezo.keepsolidsmartdns.utils.fcm.channel.id.3"
            else -> "com.dordezo.keepsolidsmartdns.utils.fcm.channel.id.4"
        }
    }

    /**
     * Names line up with channelIdFor; the default channel gets an empty name.
     */
    private fun channelNameFor(ntfType: Int): String {
        return when (ntfType) {
            1 -> "Account notifications"
            2 -> "Example DNS Deals"
            3 -> "Account notifications"
            else -> ""
        }
    }

    /**
     * Downloads on the calling thread; any exception, such as a malformed URL or a network error,
     * is printed and gives null, and data that does not decode also yields null, so the caller
     * falls back to the bundled icon.
     */
    private fun downloadBitmap(imageUrl: String?): Bitmap? {
        var bitmap: Bitmap? = null
        if (imageUrl == null)  return null
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            bitmap = BitmapFactory.decodeStream(input)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun ensureChannel(context: Context, channelId: String, channelName: String): String {
        // Without a NotificationManager the requested id is returned unchanged and no channel is
        // created.
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (nm == null) return channelId
        val channels = nm.notificationChannels
        for (ch in channels) {
            // Matching ignores case and returns the id as it is stored, so an existing channel
            // whose id differs only in letter case is reused instead of a second one being
            // created.
            if (ch.id.equals(channelId, ignoreCase = true)) return ch.id
        }
        // Only newly created channels get high importance; an existing channel keeps the
        // importance it already has.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(channelId, channelName, importance)
        nm.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Carries both the notification id and the URL, so the receiver can identify the notification
     * and open the link.
     */
    fun createUrlIntent(context: Context, url: String, notificationId: Int): PendingIntent {
        val intentAction = Intent(context, NotificationClickedReceiver::class.java)
        intentAction.putExtra("INTENT_NOTIFICATION_ID", notificationId)
        intentAction.putExtra("INTENT_URL", url)
        return PendingIntent.getBroadcast(context, pendingIntentCounter.getAndIncrement(), intentAction, PendingIntent.FLAG_IMMUTABLE)
    }

    fun createContentIntent(context: Context, notificationId: Int): PendingIntent {
        val intentAction = Intent(context, NotificationClickedReceiver::class.java)
        intentAction.putExtra("INTENT_NOTIFICATION_ID", notificationId)
        return PendingIntent.getBroadcast(context, pendingIntentCounter.getAndIncrement(), intentAction, PendingIntent.FLAG_IMMUTABLE)
    }

    private fun toBradaZaUrl(mainAction: String?): String? {
        var action = mainAction
        if (action?.startsWith("bradaza://") != true) {
            action = if (action?.isNotEmpty() == true) "bradaza://" + action else null
        }
        return action
    }

    private fun addActionButtons(context: Context, pnRequest: NotificationPayload, builder: NotificationCompat.Builder, notificationId: Int) {
        for (btnIndex in pnRequest.getButtons().indices) {
            val btnIntent = createButtonIntent(context, pnRequest, btnIndex, notificationId)
            // Icon 0 means the action has no icon; each button's path goes through the same URL
            // resolution as the main action.
            builder.addAction(0, pnRequest.getButtons()[btnIndex].getText(), btnIntent)
        }
    }

    private fun createButtonIntent(context: Context, pnRequest: NotificationPayload, btnIndex: Int, notificationId: Int): PendingIntent {
        return createActionIntent(context, pnRequest.getButtons()[btnIndex].getPath(), notificationId)
    }

    /**
     * Falls back to a plain content intent when the action resolves to nothing, so the
     * notification and each of its buttons still get a click intent.
     */
    private fun createActionIntent(context: Context, mainAction: String?, notificationId: Int): PendingIntent {
        val action = toBradaZaUrl(mainAction)
        return if (action.isNullOrEmpty()) createContentIntent(context, notificationId) else createUrlIntent(context, action, notificationId)
    }

    /**
     * ensureChannel targets API O, so it is reached only behind this version check; older versions
     * keep the channel id the builder was created with.
     */
    private fun applyChannel(context: Context, builder: NotificationCompat.Builder, typeID: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = channelIdFor(typeID)
            val channelName = channelNameFor(typeID)
            val finalId = ensureChannel(context, channelId, channelName)
            if (finalId.isNotEmpty()) builder.setChannelId(finalId)
        }
    }

    fun showPushNotification(context: Context, pushNotification: NotificationPayload?) {
        if (pushNotification == null) return
        val notificationId = pushNotification.getNotificationId()
        // The click intent and the posted notification use the same payload id, so posting a
        // payload with an existing id replaces that notification.
        val pendingIntent = createActionIntent(context, pushNotification.getAction(), notificationId)
        // Blocks until the download finishes or fails; a null result is replaced by the
        // notification_icon resource.
        var bigIcon = downloadBitmap(pushNotification.getIcon())
        if (bigIcon == null) {
            bigIcon = BitmapFactory.decodeResource(context.applicationContext.resources, R.drawable.notification_icon)
        }
        // On Android O and later, applyChannel replaces the channel id given here.
        val builder = NotificationCompat.Builder(context, "com.dordezo.keepsolidsmartdns.utils.fcm.channel.id")
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(bigIcon)
                .setVibrate(longArrayOf(1000, 300, 1000))
                .setLights(Color.BLUE, 3000, 3000)
                .setContentTitle(pushNotification.displayTitle)
                .setContentText(pushNotification.displayBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(pushNotification.displayBody))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
        if (pushNotification.getButtons().isNotEmpty()) addActionButtons(context, pushNotification, builder, notificationId)

        // Runs after the builder is fully configured and changes only its channel id.
        applyChannel(context, builder, pushNotification.getChannel())

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        Logger.warning(TAG, "notificationId = $notificationId")
        nm?.notify(notificationId, builder.build())
    }

    /**
     * Default arguments are evaluated left to right, so the default pendingIntent uses the default
     * notificationId; that id is the current time in milliseconds truncated to Int, so two calls
     * in the same millisecond share an id and the second replaces the first.
     */
    fun showNotification(context: Context, title: String?, message: String?, notificationId: Int = System.currentTimeMillis().toInt(), pendingIntent: PendingIntent? = createContentIntent(context, notificationId)) {
        Logger.warning(TAG, "showNotification title=$title message=$message")
        val builder = NotificationCompat.Builder(context, "com.dordezo.keepsolidsmartdns.utils.fcm.channel.id")
            .setSmallIcon(R.drawable.notification_icon)
            .setBadgeIconType(1)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setDefaults(Color.WHITE)
            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_DEFAULT)
        // A null or empty title falls back to the app name; a null or empty message leaves the
        // body and the big text style unset.
        if (title.isNullOrEmpty())
            builder.setContentTitle(context.getString(R.string.APP_NAME))
        else
            builder.setContentTitle(title)
        if (!message.isNullOrEmpty()) builder.setContentText(message).setStyle(NotificationCompat.BigTextStyle().bigText(message))

        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        when {
            // Creates the channel on every call; when the id already exists, the system keeps that
            // channel and the user's settings for it instead of adding a duplicate.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                //Code to handle the notification component for Android versions higher or equal to 8.0
                val CHANNEL_ID = "com.dordezo.keepsolidsmartdns.utils.fcm.channel.id"
                val CHANNEL_NAME = "Example DNS Deals"
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
                notificationChannel.enableLights(true)
                notificationChannel.enableVibration(true)
                notificationChannel.setShowBadge(true)
                mNotificationManager.createNotificationChannel(notificationChannel)
                builder.setChannelId(CHANNEL_ID)
            }
        }
        // Unlike showPushNotification, this posts through a non-null cast of the
        // NotificationManager and always uses the fixed channel above on Android O and later.
        mNotificationManager.notify(notificationId, builder.build())
    }

}

/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications and stores each new
 * registration token. A data payload that has both title and body wins, and its text may be
 * swapped for a translation matching the device language. Otherwise the notification payload's
 * body, if present, is shown. Both paths end in showNotification, which posts under fixed
 * notification id 0.
 */
package `in`.belteno.app.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import app.ads.SettingsStore
import app.ads.checkTag
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import `in`.belteno.app.R
import `in`.belteno.app.ui.splash.SplashActivity
import org.json.JSONObject
import java.util.Locale

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        checkTag("FIRE_BASE_MESSAGING")

        // The data branch is used only when title and body are both present; otherwise control
        // falls through to the notification payload.
        if (remoteMessage.data.isNotEmpty()) {
            checkTag("FIRE_BASE_MESSAGING")

            val title = remoteMessage.data["title"]
            val body = remoteMessage.data["body"]

            if (title != null && body != null) {
                // optString yields "" for missing keys, which skips the localized lookup. A
                // present but non-object string makes the JSONObject constructor throw.
                val json = JSONObject(remoteMessage.data)

                // Prefer the title for the device language when one is given
                val finalTitle = json.optString("localized_titles").let {
                    (if (it.isNotEmpty()) JSONObject(it) else null)?.let { titles ->
                        val language = Locale.getDefault().language
                        // For example, localized_titles "{\"de\":\"Hallo\"}" gives "Hallo" on a
                        // German device and the plain title elsewhere; a non-String value also
                        // falls back.
                        if (titles.has(language)) titles.get(language) as? String else null
                    }
                } ?: title


                val finalBody = json.optString("localized_bodies").let {
                    (if (it.isNotEmpty()) JSONObject(it) else null)?.let { bodies ->
                        val language = Locale.getDefault().language
                        // Same lookup as for the title, using localized_bodies and falling back to
                        // body.
                        if (bodies.has(language)) bodies.get(language) as? String else null
                    }
                } ?: body

                // An empty resolved title or body suppresses the notification.
                if (finalTitle.isNotEmpty() && finalBody.isNotEmpty())
                    showNotification(finalTitle, finalBody)

                // Returning here keeps a handled data message from also being shown from its
                // notification payload.
                return
            }
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.body?.let { body ->
            val title = remoteMessage.notification?.title ?: ""
            checkTag("FIRE_BASE_MESSAGING")
            checkTag("FIRE_BASE_MESSAGING")
            // A missing notification title becomes "", so showNotification leaves the content
            // title unset.
            showNotification(title, body)
        }
    }

    /**
     * Tapping the notification opens SplashActivity.
     */
    fun showNotification(title: String, messageBody: String) {
        val intent = Intent(this, SplashActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, intent, PendingIntent.FLAG_ONE_SHOT
        )
        val channelId = getString(R.string.default_notification_channel_id)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_play_small)

            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        if (title.isNotEmpty()) notificationBuilder.setContentTitle(title)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Zen",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 means each new notification replaces the previous one, including those
        // posted by ScheduleNotificationPublisher.
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * Stores the new FCM registration token in the app settings.
     */
    override fun onNewToken(token: String) {
        checkTag("FIRE_BASE_MESSAGING")

        SettingsStore.getInstance(applicationContext).setString("Fcm", token)
    }
}

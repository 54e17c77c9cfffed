/*
 * Receives broadcasts that post a local notification. The reminder_action broadcast from the daily
 * alarm loads its text from a Firestore template. Any other action uses the notification_title and
 * notification_body extras. Both paths share showNotification, which posts under id 0 and so
 * replaces any notification this app posted before.
 */
package `in`.belteno.app.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.firestore.FirebaseFirestore
import `in`.belteno.app.R
import `in`.belteno.app.ui.splash.SplashActivity

class ScheduleNotificationPublisher : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Without both a context and an intent there is nothing to build, so the broadcast is
        // ignored.
        if (intent == null || context == null) return
        val title = intent.getStringExtra("notification_title") ?: ""
        val body = intent.getStringExtra("notification_body") ?: ""
        // The match is exact and case-sensitive. A null action fails the test and takes the extras
        // path.
        if (intent.action.equals("reminder_action", ignoreCase = false)) {
            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("admin").document("notification_templates")
            // The fetch is asynchronous, so the notification appears only after it succeeds;
            // failures post nothing. The broadcast is kept open until the fetch completes.
            val pendingResult = goAsync()
            docRef.get().addOnSuccessListener { dataSnapShot ->
                dataSnapShot?.let { snapShot ->
                    val timerResetNotification =
                        snapShot.get("reminder_timer_notification") as? HashMap<String, Any?>
                    timerResetNotification?.let { notification ->
                        val templateTitle = notification["title"] as? String ?: ""
                        val templateBody = notification["body"] as? String ?: ""
                        if (templateTitle.isNotEmpty() && templateBody.isNotEmpty())
                            showNotification(templateTitle, templateBody, context)
                    }
                }
            }.addOnCompleteListener { pendingResult?.finish() }

        } else {
            // Both extras must be non-empty, or no notification is posted.
            if (title.isNotEmpty() && body.isNotEmpty()) showNotification(title, body, context)
        }
    }

    /**
     * Unlike the messaging service's version, this one adds BigTextStyle so a long body can
     * expand.
     */
    fun showNotification(title: String, messageBody: String, context: Context) {
        val intent = Intent(context, SplashActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Uses request code 0 with SplashActivity, the same pair as MyFirebaseMessagingService.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0, intent, PendingIntent.FLAG_ONE_SHOT
        )
        val channelId = context.resources.getString(R.string.default_notification_channel_id)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_play_small)

            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setContentIntent(pendingIntent)

        if (title.isNotEmpty()) notificationBuilder.setContentTitle(title)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Zen",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // Id 0 is also used by MyFirebaseMessagingService, so a reminder and a push notification
        // replace each other.
        notificationManager.notify(0, notificationBuilder.build())
    }
}

package app.data.remote

/**
 * Names of the Firestore collections and documents the app reads and writes.
 */
object Constants {
    const val users = "users"
    const val musicLogs = "music_logs"
    const val musicList = "musiclist"
    const val admin = "admin"
    const val notificationTemplates = "notification_templates"
}

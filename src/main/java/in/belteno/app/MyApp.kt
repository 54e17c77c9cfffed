package `in`.belteno.app

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The Application: keeps the app context for the analytics that screens and share handlers log to.
 */
class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: MyApp

        @JvmStatic
        fun getAnalytics(): FirebaseAnalytics = FirebaseAnalytics.getInstance(instance)
    }
}

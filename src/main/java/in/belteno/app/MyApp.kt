package `in`.belteno.app

import android.app.Application

class MyApp : Application()

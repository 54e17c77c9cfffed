package app.auth.callbacks

import `in`.belteno.app.ui.authentication.LoginActivity

/** The login screen whose Facebook login FacebookLoginCallback completes. */
class FacebookLoginOwner(val activity: LoginActivity)

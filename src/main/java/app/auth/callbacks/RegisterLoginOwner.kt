package app.auth.callbacks

import `in`.belteno.app.ui.authentication.RegisterActivity

/** The register screen whose Facebook login RegisterLoginCallback completes. */
class RegisterLoginOwner(val activity: RegisterActivity)

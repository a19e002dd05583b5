package com.weltetra.wslib

import android.app.Activity

/**
 * The carrier's one-key sign-in, supplied by the app (LoginUtils.onKeyLogin). It shows the
 * carrier's page and reports the state (1 with the token and carrier on success, -1 or -3 when
 * the number could not be had).
 */
interface OnKeyLogin {
    fun showOneKeyLogin(activity: Activity, listener: (state: Int, token: String?, carrier: String?) -> Unit)
}

package com.soldadex.app.util

/** Whether the app is in front of the user; message notifications are posted only while it is not. */
object AppForegroundState {
    @Volatile
    var isForeground = false
        private set

    fun setForeground(foreground: Boolean) {
        isForeground = foreground
    }
}

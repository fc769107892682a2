package com.soldadex.app.push

import android.content.Context
import cn.jpush.android.api.JPushInterface

/** Binds the push service's alias to the logged-in user, so pushes reach this user's devices. */
object JPushManager {
    private const val SEQUENCE = 1

    fun setAlias(context: Context, userId: Long) {
        if (userId == 0L) return
        JPushInterface.setAlias(context, SEQUENCE, userId.toString())
    }

    fun unsetAlias(context: Context, userId: Long) {
        if (userId == 0L) return
        JPushInterface.deleteAlias(context, SEQUENCE)
    }
}

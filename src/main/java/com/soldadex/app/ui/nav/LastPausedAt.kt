/*
 * A factory lambda whose every call returns a new, independent Compose Long state starting at 0L.
 */
package com.soldadex.app.ui.nav

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 最近一次进入后台的时间
 */
internal object LastPausedAt : () -> MutableState<Long> {
    override fun invoke(): MutableState<Long> = mutableStateOf(0L)
}

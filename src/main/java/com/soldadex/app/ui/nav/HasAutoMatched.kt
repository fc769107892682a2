/*
 * A factory lambda whose every call returns a new Compose Boolean state starting at false. Callers
 * must retain it.
 */
package com.soldadex.app.ui.nav

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 是否已自动匹配的标记
 */
internal object HasAutoMatched : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}

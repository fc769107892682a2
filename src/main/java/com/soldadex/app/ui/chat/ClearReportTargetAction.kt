/*
 * Callable that empties the shared report-target state by setting it to null whenever invoked.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import com.soldadex.app.data.model.ChatMessage

/** 清除举报目标 */
internal class ClearReportTargetAction(
    private val reportTarget: MutableState<ChatMessage?>,
) : () -> Unit {
    override fun invoke() {
        reportTarget.value = null
    }
}

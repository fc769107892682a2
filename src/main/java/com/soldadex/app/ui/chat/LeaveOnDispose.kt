/*
 * Disposal handler that calls the view model's leave when the enclosing DisposableEffect is
 * disposed.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.DisposableEffectResult

internal class LeaveOnDispose(private val viewModel: ChatViewModel) : DisposableEffectResult {
    override fun dispose() = viewModel.leave()
}

/*
 * Shows a non-blank message as a snackbar, then reports it shown to the view model.
 */
package com.soldadex.app.ui.chat

import androidx.compose.material3.SnackbarHostState

internal suspend fun showChatToast(
    message: String?,
    snackbarHostState: SnackbarHostState,
    viewModel: ChatViewModel,
) {
    if (!message.isNullOrBlank()) {
        snackbarHostState.showSnackbar(message)
        // showSnackbar suspends until the snackbar is dismissed, so toastShown runs only
        // afterwards; null or blank messages skip both calls.
        viewModel.toastShown()
    }
}

/*
 * Shows a non-blank message as a snackbar, waits until it is dismissed, then reports it through
 * toastShown.
 */
package com.soldadex.app.ui.event

import androidx.compose.material3.SnackbarHostState

internal suspend fun showSnackbarMessage(message: String?, snackbarHostState: SnackbarHostState, viewModel: EventViewModel) {
    if (!message.isNullOrBlank()) {
        snackbarHostState.showSnackbar(message)
        viewModel.toastShown()
    }
}

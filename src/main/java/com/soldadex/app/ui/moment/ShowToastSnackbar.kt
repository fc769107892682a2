/*
 * Shows a message in a snackbar and then marks the toast as shown; null or blank messages are
 * skipped.
 */
package com.soldadex.app.ui.moment

import androidx.compose.material3.SnackbarHostState

internal suspend fun showToastSnackbar(
    message: String?,
    snackbarHostState: SnackbarHostState,
    viewModel: MomentViewModel,
) {
    if (!message.isNullOrBlank()) {
        // showSnackbar suspends until the snackbar is dismissed, so toastShown runs after
        // dismissal.
        snackbarHostState.showSnackbar(message)
        viewModel.toastShown()
    }
}

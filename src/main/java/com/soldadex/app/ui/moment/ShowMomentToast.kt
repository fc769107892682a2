/*
 * Shows a non-blank message in the snackbar, then tells the view model the toast was shown.
 */
package com.soldadex.app.ui.moment

import androidx.compose.material3.SnackbarHostState

internal suspend fun showMomentToast(
    message: String?,
    snackbarHostState: SnackbarHostState,
    viewModel: MomentViewModel,
) {
    // Null and blank messages skip both steps.
    if (!message.isNullOrBlank()) {
        snackbarHostState.showSnackbar(message)
        // Runs only after showSnackbar returns, because that call suspends until the snackbar is
        // dismissed; cancellation before then skips it.
        viewModel.toastShown()
    }
}

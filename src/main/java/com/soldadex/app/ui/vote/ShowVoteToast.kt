/*
 * Shows a non-blank message as a snackbar and then calls toastShown, while blank messages are
 * ignored entirely.
 */
package com.soldadex.app.ui.vote

import androidx.compose.material3.SnackbarHostState

internal suspend fun showVoteToast(
    snackbarHostState: SnackbarHostState,
    viewModel: VoteViewModel,
    message: String
) {
    if (message.isNotBlank()) {
        snackbarHostState.showSnackbar(message)
        // showSnackbar suspends until the snackbar is gone, so this runs only after it closes.
        viewModel.toastShown()
    }
}

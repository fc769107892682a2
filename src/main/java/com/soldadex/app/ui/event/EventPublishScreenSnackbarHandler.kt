/*
 * Suspending handler that shows a non-blank message in the snackbar and then reports to the view
 * model that it was shown.
 */
package com.soldadex.app.ui.event

import androidx.compose.material3.SnackbarHostState

internal class EventPublishScreenSnackbarHandler(
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: EventViewModel,
) : suspend (String?) -> Unit {
    override suspend fun invoke(message: String?) {
        // Null, empty or whitespace-only messages are ignored, and toastShown is not called for
        // them.
        if (!message.isNullOrBlank()) {
            snackbarHostState.showSnackbar(message)
            // This runs only after showSnackbar returns, which happens once the snackbar is
            // dismissed or times out.
            viewModel.toastShown()
        }
    }
}

/*
 * Shows view-model messages in a snackbar and then confirms them with toastShown().
 */
package com.soldadex.app.ui.announcement

import androidx.compose.material3.SnackbarHostState

internal class AnnouncementEditSnackbarCollector(
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: AnnouncementViewModel
) {
    /**
     * This suspends until the snackbar is dismissed.
     */
    suspend fun onMessage(message: String?) {
        // Null or blank messages are skipped, and toastShown() is not called for them.
        if (!message.isNullOrBlank()) { snackbarHostState.showSnackbar(message); viewModel.toastShown() }
    }
}

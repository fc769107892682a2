/*
 * Shows each non-blank message as a snackbar, then tells the view model the message was shown.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.material3.SnackbarHostState

internal class AnnouncementDetailSnackbarEffect(
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: AnnouncementViewModel
) : suspend (String?) -> Unit {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so toastShown runs only after that.
     */
    override suspend fun invoke(msg: String?): Unit {
        if (!msg.isNullOrBlank()) {
            snackbarHostState.showSnackbar(msg)
            viewModel.toastShown()
        }
    }
}

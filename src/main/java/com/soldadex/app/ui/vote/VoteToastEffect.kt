/*
 * Shows a non-blank message as a snackbar, then tells the view model it was shown.
 */
package com.soldadex.app.ui.vote

import androidx.compose.material3.SnackbarHostState

/** 投票详情页 Toast 副作用 */
internal class VoteToastEffect(
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: VoteViewModel,
) : suspend (String?) -> Unit {

    override suspend fun invoke(msg: String?) {
        if (!msg.isNullOrBlank()) {
            // showSnackbar suspends until the snackbar is dismissed, so toastShown runs only
            // afterward.
            snackbarHostState.showSnackbar(msg)
            viewModel.toastShown()
        }
    }
}

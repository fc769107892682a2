/*
 * Sends reaction code 2 for the captured moment through the view model.
 */
package com.soldadex.app.ui.moment

internal class DislikeMomentAction(
    private val viewModel: MomentViewModel,
    private val momentId: Long
) : (() -> Unit) {
    override fun invoke() {
        viewModel.react(momentId, 2)
    }
}

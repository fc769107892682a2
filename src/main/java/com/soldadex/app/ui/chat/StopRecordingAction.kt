/*
 * Callback that passes stopping the recording to the view model's stopRecordingAndSend.
 */
package com.soldadex.app.ui.chat

@Suppress("FunctionName", "UNUSED")
internal class StopRecordingAction(
    private val viewModel: ChatViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.stopRecordingAndSend()
    }
}

/*
 * Routes each MQTT payload by topic: a match with the stored topic goes to the view model, any
 * other topic to its previous callback.
 */
package com.soldadex.app.ui.chat

/**
 * MQTT 消息回调：当前主题的消息交给 ViewModel 处理，其余主题转交给之前的回调。
 */
internal class SubscribeMqttCallback(
    private val topic: String,
    private val viewModel: ChatViewModel,
) : (String, String) -> Unit {
    override fun invoke(t: String, payload: String) {
        if (t == this.topic) {
            viewModel.handleMqttPayload(payload)
        } else {
            // Dropped without effect when no previous callback was saved.
            viewModel.prevMqttCallback?.invoke(t, payload)
        }
    }
}

/*
 * Packages the publish call as a no-argument function object that holds the view model and the
 * shared states.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.io.File

internal class PublishAction(
    private val viewModel: MomentViewModel,
    private val loading: State<Boolean>,
    private val lastSubmitTime: MutableState<Long>,
    private val content: MutableState<String>,
    private val imageFiles: MutableState<List<File>>,
) : () -> Unit {
    override fun invoke() {
        // Forwards the state holders themselves on each call, not values captured when the object
        // was built.
        doPublish(viewModel, loading, lastSubmitTime, content, imageFiles)
    }
}

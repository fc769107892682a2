/*
 * Replaces one option by position, copying the list so the state receives a new instance.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class OptionChangeHandler(
    private val options: MutableState<List<String>>,
    private val index: Int
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        val updated = options.value.toMutableList()
        // The index is fixed at construction, so if the list is no longer longer than it, this set
        // throws.
        updated[index] = newValue
        options.value = updated
    }
}

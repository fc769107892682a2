/*
 * Appends an empty option, copying the list and reassigning it so the state holder receives a new
 * value.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class AddOptionAction(
    private val options: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        val updated = options.value.toMutableList()
        updated.add("")
        options.value = updated
    }
}

/*
 * Deletes the option at a fixed position in a copied list, so later entries shift down one index.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class RemoveOptionAction(
    private val options: MutableState<List<String>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val updated = options.value.toMutableList()
        updated.removeAt(index)
        options.value = updated
    }
}

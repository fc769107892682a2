/*
 * Text-change callback that stores each new value into the description state, with no filtering.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class DescriptionChangeHandler(
    private val description: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        description.value = value
    }
}

/*
 * Filters typed max-choice text, and since all() is true for an empty string, clearing the field
 * is allowed.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class MaxChoicesChangeHandler(
    private val maxChoices: MutableState<String>
) : (String) -> Unit {
    override fun invoke(s: String) {
        // Only digit-only input is accepted
        if (s.all { it.isDigit() }) maxChoices.value = s
    }
}

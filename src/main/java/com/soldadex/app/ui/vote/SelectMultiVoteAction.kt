/*
 * Switches the form to vote type 2 and raises the max-choices text to at least two.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState
import kotlin.text.toIntOrNull

internal class SelectMultiVoteAction(
    private val voteType: MutableState<Int>,
    private val maxChoices: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        voteType.value = 2
        // A multiple-choice vote needs at least two choices
        val maxC = maxChoices.value.toIntOrNull()
        // For example, "" or "1" becomes "2", while "5" stays as it is.
        if (maxC == null || maxC < 2) maxChoices.value = "2"
    }
}

/*
 * Switches the form to vote type 1, forcing max choices back to "1" whatever was typed.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class SelectSingleVoteAction(
    private val voteType: MutableState<Int>,
    private val maxChoices: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        voteType.value = 1
        maxChoices.value = "1"
    }
}

/*
 * Switches the form to vote type 3 and resets max choices to "1", replacing any earlier count.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class SelectRankVoteAction(
    private val voteType: MutableState<Int>,
    private val maxChoices: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        voteType.value = 3
        maxChoices.value = "1"
    }
}

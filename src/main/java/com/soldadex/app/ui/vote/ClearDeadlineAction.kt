/*
 * Clears the deadline by setting its text state to an empty string.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class ClearDeadlineAction(
    private val deadline: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        deadline.value = ""
    }
}

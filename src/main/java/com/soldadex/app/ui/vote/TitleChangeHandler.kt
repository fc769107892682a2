/*
 * Text-change callback that writes each typed title into the title state unchanged.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class TitleChangeHandler(
    private val title: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        title.value = value
    }
}

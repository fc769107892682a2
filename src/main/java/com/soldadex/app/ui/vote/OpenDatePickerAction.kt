/*
 * Shows the date picker by setting the shared visibility flag, which the dismiss and confirm
 * actions clear again.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class OpenDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }
}

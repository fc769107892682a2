/*
 * Closes the date picker by clearing its visibility flag, leaving the deadline as it was.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class DismissDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}

package com.soldadex.app.ui.vote

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal class ConfirmDateAction(
    private val datePickerState: DatePickerState,
    private val deadline: MutableState<String>,
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val millis = datePickerState.selectedDateMillis
        // With no day selected the deadline is left unchanged, but the picker still closes. The
        // picker's day is its midnight in UTC, so it is read in UTC.
        if (millis != null) {
            val selected = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = millis }
            deadline.value = String.format(
                Locale.getDefault(),
                "%04d-%02d-%02d",
                selected.get(Calendar.YEAR),
                selected.get(Calendar.MONTH) + 1,
                selected.get(Calendar.DAY_OF_MONTH)
            )
        }
        showDatePicker.value = false
    }
}

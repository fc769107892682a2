/*
 * Collects a report: a radio list of reasons from reportReasons, an optional free-text note, then
 * one submitReport call on CommonViewModel. Reason and note live in remembered local state, so
 * they start afresh whenever the dialog enters composition again. Nothing is sent until 提交 is
 * tapped, and that button, 取消 and an outside tap all close the dialog through onDismiss.
 */
package com.soldadex.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/**
 * Reports a moment, message or user ([targetType] as the server numbers it): one reason from
 * [reportReasons] and an optional description, sent through CommonViewModel.submitReport.
 */
@Composable
fun ReportDialog(
    targetType: Int,
    targetId: Long,
    viewModel: CommonViewModel,
    onDismiss: () -> Unit,
) {
    // Starts on the first reason, so a report always carries one; reportReasons must not be empty,
    // or first() throws.
    var reason by remember { mutableStateOf(reportReasons.first().key) }
    var description by remember { mutableStateOf("") }
    // The dialog window spans the width, with margins of its own: with the platform's default
    // width, a dialog holding a text field never settles on the Robolectric host.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.padding(horizontal = 24.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text("举报") },
        text = {
            Column {
                // The whole row is clickable, not only the radio button, and both set the same
                // key.
                reportReasons.forEach { item ->
                    Row(
                        Modifier.fillMaxWidth().clickable { reason = item.key },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Selection is a key comparison, so exactly one reason is marked at a
                        // time.
                        RadioButton(selected = reason == item.key, onClick = { reason = item.key })
                        Text(item.label)
                    }
                }
                Spacer(Modifier.height(8.dp))
                // The note may stay empty; its text goes to submitReport exactly as typed, and the
                // dialog is dismissed right after submitting.
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    placeholder = { Text("补充说明（选填）") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                viewModel.submitReport(targetType, targetId, reason, description)
                onDismiss()
            }) { Text("提交") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

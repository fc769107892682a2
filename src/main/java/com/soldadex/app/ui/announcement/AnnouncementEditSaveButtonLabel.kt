/*
 * Picks the content of the main save button: a 22dp spinner while loading, otherwise a label
 * chosen by isEdit.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * RowScope is required only to call it, since no row modifiers are used.
 */
@Composable
internal fun RowScope.SaveButtonLabel(isEdit: Boolean, loading: State<Boolean>) {
    // The spinner uses onPrimary so it contrasts with a primary-coloured button. isEdit true gives
    // "保存修改", and false gives "发布公告".
    if (loading.value) CircularProgressIndicator(modifier = Modifier.size(22.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp) else Text(if (isEdit) "保存修改" else "发布公告", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}

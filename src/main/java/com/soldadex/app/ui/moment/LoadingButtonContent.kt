/*
 * Fills a button row with a small progress spinner while the loading flag is true, and with the
 * fixed publish label otherwise.
 */
package com.soldadex.app.ui.moment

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

@Composable
internal fun RowScope.LoadingButtonContent(loading: State<Boolean>) {
    // The State is read during composition, so when the flag changes this content recomposes and
    // switches between spinner and label.
    if (loading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
        )
    } else {
        Text("发布时刻", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

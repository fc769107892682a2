/*
 * Renders the inside of a submit button. While loading is true it shows a 22dp spinner in the
 * theme's onPrimary color, and otherwise it shows bold 16sp label text.
 */
package com.soldadex.app.ui.event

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

internal class EventPublishScreenSubmitLabel(
    private val loading: State<Boolean>,
) {
    /**
     * Needs a RowScope receiver, so it is called from row-shaped content such as a Button's
     * content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Reading loading.value here subscribes this composable, so the label swaps as soon as
        // loading flips.
        if (loading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                "发布事件",
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

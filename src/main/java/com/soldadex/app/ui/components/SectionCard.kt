/*
 * Builds grouped lists: SectionCard is the rounded surface container, and RowItem is the
 * fixed-height row placed inside it. A row shows a weighted title that takes the leftover width,
 * an optional secondary-coloured value, and an optional action slot on either side. It becomes
 * clickable only when a click handler is passed.
 */
package com.soldadex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.ui.theme.AppleSecondary

/** A rounded card of rows, inset 16dp from the screen's sides. */
@Composable
fun SectionCard(content: @Composable ColumnScope.() -> Unit) {
    // Padding comes before clip and background, so the 16dp inset stays outside the rounded
    // surface.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface),
        content = content,
    )
}

/** A 44dp row: [title], then [value]; [action] stands before the title, or at the end when [ifRight]. */
@Composable
fun RowItem(
    title: String,
    value: String? = null,
    action: (@Composable () -> Unit)? = null,
    ifRight: Boolean = false,
    click: (() -> Unit)? = null,
) {
    // clickable is added before the padding, so the whole row, side padding included, takes taps;
    // with no handler the row is not clickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .then(if (click != null) Modifier.clickable(onClick = click) else Modifier)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ifRight picks exactly one side, so the action is never drawn twice.
        if (action != null && !ifRight) {
            action()
            Spacer(Modifier.width(12.dp))
        }
        // The weighted title takes whatever width the value and action leave, which pushes them to
        // the row's end.
        Text(title, fontSize = 15.sp, modifier = Modifier.weight(1f))
        value?.let { Text(it, fontSize = 13.sp, color = AppleSecondary) }
        // A right-hand action sits 4dp after the value, closer than the 12dp gap used on the left.
        if (action != null && ifRight) {
            Spacer(Modifier.width(4.dp))
            action()
        }
    }
}

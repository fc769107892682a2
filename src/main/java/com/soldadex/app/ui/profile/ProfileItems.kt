package com.soldadex.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.data.model.UserInfo
import com.soldadex.app.ui.theme.appleLabel
import com.soldadex.app.ui.theme.appleSecondary

/** UserInfo.gender as the server numbers it: 1 male, 2 female, anything else not set. */
fun UserInfo.displayGender() = when (gender) {
    1 -> "男"
    2 -> "女"
    else -> "未设置"
}

private fun Modifier.row(onClick: (() -> Unit)?) =
    fillMaxWidth()
        .heightIn(min = 48.dp)
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
        .padding(horizontal = 16.dp)

/** A row that opens another screen: an optional leading icon, the title and a chevron. */
@Composable
fun ProfileNavigationItem(title: String, start: @Composable () -> Unit = {}, onClick: () -> Unit) {
    Row(Modifier.row(onClick), verticalAlignment = Alignment.CenterVertically) {
        start()
        Spacer(Modifier.width(12.dp))
        Text(title, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Icon(Icons.Default.ChevronRight, contentDescription = null, tint = appleSecondary)
    }
}

/** A title with its value on the right, then an optional [trailing] control. */
@Composable
fun ProfileInfoItem(
    title: String,
    value: String,
    valueColor: Color = appleLabel,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(Modifier.row(onClick), verticalAlignment = Alignment.CenterVertically) {
        Text(title, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Text(value, fontSize = 14.sp, color = valueColor)
        trailing?.let {
            Spacer(Modifier.width(8.dp))
            it()
        }
    }
}

/** The divider between the rows of a SectionCard, inset like the rows' text. */
@Composable
fun SectionDivider() {
    HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
}

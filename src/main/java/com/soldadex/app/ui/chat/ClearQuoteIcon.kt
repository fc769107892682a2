package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.soldadex.app.ui.theme.appleSecondary

// 引用取消按钮
internal object ClearQuoteIcon {
    /**
     * Screen readers announce the contentDescription; 16dp keeps this cancel icon smaller than the
     * 32dp attachment icons.
     */
    @Composable
    operator fun invoke() = Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "取消引用",
        modifier = Modifier.size(16.dp),
        tint = appleSecondary
    )
}

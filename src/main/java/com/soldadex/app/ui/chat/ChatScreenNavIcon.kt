/*
 * Top-app-bar info button that opens group info by setting the shared showGroupInfo flag to true
 * when tapped.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun RowScope.ChatScreenNavIcon(showGroupInfo: MutableState<Boolean>) {
    // remember keeps one ShowGroupInfoAction across recompositions, so IconButton gets the same
    // onClick instance each time.
    IconButton(onClick = remember { ShowGroupInfoAction(showGroupInfo) }) {
        Icon(Icons.Default.Info, "群信息")
    }
}

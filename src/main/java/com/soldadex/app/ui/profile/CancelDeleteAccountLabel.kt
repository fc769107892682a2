/*
 * Holds a row-scoped composable lambda that renders the plain cancel label text.
 */
package com.soldadex.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private val cancelDeleteAccountLabel: @Composable RowScope.() -> Unit = { Text("取消") }

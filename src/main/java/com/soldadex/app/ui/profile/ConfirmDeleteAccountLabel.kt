/*
 * Holds a row-scoped composable lambda that renders the deletion confirm label in appleRed instead
 * of the default text colour.
 */
package com.soldadex.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.soldadex.app.ui.theme.appleRed

private val confirmDeleteAccountLabel: @Composable RowScope.() -> Unit = {
                    Text("确认注销", color = appleRed)
                }

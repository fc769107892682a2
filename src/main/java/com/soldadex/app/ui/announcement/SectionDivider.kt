/*
 * A thin divider between sections of a lazy list, callable only from a LazyItemScope.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Takes its color from MaterialTheme's outline at 20% alpha, not a fixed app color. At 0.5dp thick
 * it stays faint, and 4dp vertical padding puts equal space above and below it.
 */
@Composable
internal fun LazyItemScope.SectionDivider() {
                                    HorizontalDivider(
                                        modifier = Modifier.padding(vertical = 4.dp),
                                        thickness = 0.5.dp,
                                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
                                    )
}

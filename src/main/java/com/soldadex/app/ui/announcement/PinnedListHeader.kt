/*
 * A section header defined as a LazyItemScope extension, so it can only be called inside a lazy
 * list item block.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.ui.theme.appleSecondary

/**
 * Styled the same as FullListHeader (4dp start and top, 2dp bottom, 13sp, Medium, secondary
 * color), so the two headers align; keep the two in step when editing.
 */
@Composable
internal fun LazyItemScope.PinnedListHeader() {
                                    Text(
                                        "置顶公告",
                                        modifier = Modifier.padding(start = 4.dp, top = 4.dp, bottom = 2.dp),
                                        color = appleSecondary,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Medium
                                    )
}

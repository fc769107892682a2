/*
 * Draws one heading for a lazy list item showing how many comments the moment has, using fixed
 * padding and a medium-weight 14sp font.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.data.model.MomentItem

internal class MomentCommentCountText(
    private val currentDetail: MomentItem
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The number comes from the MomentItem captured at construction and follows a fixed label.
        Text(text = "评论 ${currentDetail.commentCount}", modifier = Modifier
                .padding(start = 4.dp, top = 6.dp, bottom = 2.dp), fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

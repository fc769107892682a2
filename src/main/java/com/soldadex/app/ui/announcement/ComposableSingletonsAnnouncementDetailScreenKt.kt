package com.soldadex.app.ui.announcement

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.soldadex.app.ui.theme.appleRed

/**
 * ComposableSingletons for AnnouncementDetailScreen lambdas
 */
internal val announcementDetailLambda1: @Composable () -> Unit = topAppBarTitle
/**
 * Each val holds one lambda instance for the program's lifetime, so every call site reuses that
 * same object rather than building a new lambda on each recomposition.
 */
internal val announcementDetailLambda2: @Composable () -> Unit = topAppBarNavigationIcon
internal val announcementDetailLambda3: @Composable () -> Unit = topAppBarActions
internal val announcementDetailLambda4: @Composable () -> Unit = authorAvatarContent
internal val announcementDetailLambda5: @Composable () -> Unit = cmtAvatarContent
/**
 * The content description is null, so this icon gives accessibility services no label of its own.
 * Any spoken label has to come from the enclosing element.
 */
internal val announcementDetailLambda6: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, null, Modifier.size(18.dp), tint = appleRed)
}
/**
 * These four take a RowScope receiver, so they only fit slots that expect Row content, not plain
 * () -> Unit slots.
 */
internal val announcementDetailLambda7: @Composable RowScope.() -> Unit = postLikeRow
internal val announcementDetailLambda8: @Composable RowScope.() -> Unit = postCommentRow
internal val announcementDetailLambda9: @Composable RowScope.() -> Unit = replyButtonRow
internal val announcementDetailLambda10: @Composable RowScope.() -> Unit = heartRow
internal val announcementDetailLambda11: @Composable () -> Unit = bodyText5
internal val announcementDetailLambda12: @Composable () -> Unit = bodyText6

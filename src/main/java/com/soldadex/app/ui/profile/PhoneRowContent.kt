/*
 * Draws the profile's phone row as a composable that takes a ColumnScope but does not use it.
 */
package com.soldadex.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.soldadex.app.data.model.UserInfo
import com.soldadex.app.ui.components.RowItem

class PhoneRowContent(

    private val profile: State<UserInfo?>

) : @Composable (ColumnScope) -> Unit {

    /**
     * A missing profile, a null phone or a blank phone all show the same unbound label, so "  "
     * displays it too.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // ==================== 手机号 ====================
        RowItem("手机号", profile.value?.phone?.ifBlank { "未绑定" } ?: "未绑定", phoneIcon)
    }
}

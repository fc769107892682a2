/*
 * A no-argument function object that asks the group view model to clear its leader-appointment
 * notice.
 */
package com.soldadex.app.ui.nav

import com.soldadex.app.ui.group.GroupViewModel

/**
 * 清除群主设置通知
 */
internal class ClearLeaderAppointNotice(private val groupViewModel: GroupViewModel) : () -> Unit {
    override fun invoke() {
        groupViewModel.clearLeaderAppointNotice()
    }

}

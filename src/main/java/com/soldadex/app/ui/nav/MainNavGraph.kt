/*
 * Registers the four bottom-tab destinations on a NavGraphBuilder when invoked: tab_group,
 * tab_moment, tab_chat and tab_profile. The class only holds view models and callbacks. Each
 * destination body builds a per-tab screen object and calls it at once, handing over just the
 * callbacks that tab uses. Opening any other screen is left to the caller through the onOpen
 * callbacks.
 */
package com.soldadex.app.ui.nav

import androidx.navigation.compose.composable
import com.soldadex.app.ui.auth.AuthViewModel
import com.soldadex.app.ui.group.GroupViewModel
import com.soldadex.app.ui.profile.ProfileViewModel

/**
 * 主导航图 - 4 个 Tab 的路由定义
 */
internal class MainNavGraph(
    private val onOpenChat: (Long) -> Unit,
    private val onOpenGroupSearch: () -> Unit,
    private val onOpenEventList: (tab: String) -> Unit,
    private val groupViewModel: GroupViewModel,
    private val onOpenMomentPublish: () -> Unit,
    private val onOpenMomentDetail: (Long) -> Unit,
    private val onOpenMomentUser: (Long) -> Unit,
    private val onOpenTagSquare: () -> Unit,
    private val authViewModel: AuthViewModel,
    private val profileViewModel: ProfileViewModel,
    private val onOpenProfileEdit: () -> Unit,
    private val onOpenMyMoments: () -> Unit,
    private val onOpenFollowingMoments: () -> Unit,
    private val onOpenFollowList: (String) -> Unit,
    private val onOpenNoticeList: () -> Unit,
    private val onOpenAbout: () -> Unit,
    private val onOpenGroupHistory: () -> Unit = {}
) : (androidx.navigation.NavGraphBuilder) -> Unit {
    // Each route string is the key for navigating to its tab, so any navigate call must use
    // exactly the same text.
    override fun invoke(builder: androidx.navigation.NavGraphBuilder) {

        builder.composable(
            "tab_group"
        ) {
            // The screen object is created inside the composable content, so it is rebuilt on
            // every recomposition of this destination.
            MainNavGraphTabGroup(
                onOpenChat = onOpenChat,
                onOpenGroupSearch = onOpenGroupSearch,
                onOpenEventList = { onOpenEventList("nearby") },
                groupViewModel = groupViewModel,
                onOpenGroupHistory = onOpenGroupHistory
            )()
        }

        builder.composable(
            "tab_moment"
        ) {
            MainNavGraphTabMoment(
                onOpenMomentPublish = onOpenMomentPublish,
                onOpenMomentDetail = onOpenMomentDetail,
                onOpenMomentUser = onOpenMomentUser,
                onOpenTagSquare = onOpenTagSquare
            )()
        }

        builder.composable(
            "tab_chat"
        ) {
            MainNavGraphTabChat(
                onOpenChat = onOpenChat
            )()
        }

        builder.composable(
            "tab_profile"
        ) {
            // onOpenEventList is shared with the group tab; "我的活动" opens the list on its "my" tab.
            MainNavGraphTabProfile(
                authViewModel = authViewModel,
                profileViewModel = profileViewModel,
                onOpenProfileEdit = onOpenProfileEdit,
                onOpenMyMoments = onOpenMyMoments,
                onOpenFollowingMoments = onOpenFollowingMoments,
                onOpenFollowList = onOpenFollowList,
                onOpenNoticeList = onOpenNoticeList,
                onOpenAbout = onOpenAbout,
                onOpenEventList = { onOpenEventList("my") }
            )()
        }
    }
}

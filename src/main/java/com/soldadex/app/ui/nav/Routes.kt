/*
 * Holds the route strings for the app's screens. The constants are the patterns registered with
 * navigation, with {name} marking an argument slot. The functions build concrete routes by filling
 * those slots.
 */
package com.soldadex.app.ui.nav

/**
 * 客户端路由表。
 */
object Routes {
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val MAIN = "main"
    const val GROUP_HISTORY = "group_history"
    const val GROUP_SEARCH = "group_search"
    const val NOTICE_LIST = "notice_list"
    const val PROFILE_EDIT = "profile_edit"
    const val ABOUT = "about"

    const val MOMENT_MY = "moment_my"
    const val MOMENT_FOLLOWING = "moment_following"
    /**
     * momentDetail(7) gives "moment_detail/7", which matches this pattern with momentId = 7.
     */
    const val MOMENT_DETAIL = "moment_detail/{momentId}"
    const val MOMENT_PUBLISH = "moment_publish"
    const val MOMENT_USER = "moment_user/{userId}"
    const val MOMENT_FOLLOW_LIST = "moment_follow_list/{type}"
    const val TAG_SQUARE = "tag_square"
    const val TAG_DETAIL = "tag_detail/{tagId}"

    const val CHAT = "chat/{groupId}"
    const val ANNOUNCEMENT_LIST = "announcement/{groupId}"
    /**
     * Two-argument routes fill their slots in pattern order, so announcementDetail(3, 9) yields
     * "announcement_detail/3/9" with groupId 3 and announcementId 9.
     */
    const val ANNOUNCEMENT_DETAIL = "announcement_detail/{groupId}/{announcementId}"
    const val ANNOUNCEMENT_EDIT = "announcement_edit/{groupId}/{announcementId}"
    const val VOTE_LIST = "vote/{groupId}"
    const val VOTE_DETAIL = "vote_detail/{groupId}/{voteId}"
    const val VOTE_CREATE = "vote_create/{groupId}"
    const val EVENT_LIST = "event_list"
    const val EVENT_DETAIL = "event_detail/{eventId}"
    const val EVENT_PUBLISH = "event_publish"

    fun momentDetail(momentId: Long) = "moment_detail/$momentId"
    fun momentUser(userId: Long) = "moment_user/$userId"
    /**
     * type is inserted as given, so a value containing a slash would not fit the single {type}
     * segment.
     */
    fun momentFollowList(type: String) = "moment_follow_list/$type"
    fun tagDetail(tagId: Long) = "tag_detail/$tagId"
    fun chat(groupId: Long) = "chat/$groupId"
    fun announcementList(groupId: Long) = "announcement/$groupId"
    fun announcementDetail(groupId: Long, announcementId: Long) = "announcement_detail/$groupId/$announcementId"
    fun announcementEdit(groupId: Long, announcementId: Long) = "announcement_edit/$groupId/$announcementId"
    fun voteList(groupId: Long) = "vote/$groupId"
    fun voteDetail(groupId: Long, voteId: Long) = "vote_detail/$groupId/$voteId"
    fun voteCreate(groupId: Long) = "vote_create/$groupId"
    fun eventDetail(eventId: Long) = "event_detail/$eventId"
}

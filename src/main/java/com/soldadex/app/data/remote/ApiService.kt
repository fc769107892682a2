/*
 * Declares the app's HTTP API for Retrofit as suspend functions. It covers login and profile,
 * group chat and messages, location matching, events, reports and blocking, announcements, votes,
 * notices, and the moments feed with its follows and tags. Retrofit generates the implementation:
 * each annotation maps a method to a path relative to the base URL, and its parameters become
 * query strings on GETs, form fields on @FormUrlEncoded POSTs, or parts on @Multipart POSTs. Every
 * method returns its payload wrapped in ApiResponse. Lists page either by page plus size or
 * page_size, or by a before_id cursor plus limit for message history and moment feeds.
 */
package com.soldadex.app.data.remote

import com.soldadex.app.data.model.AnnouncementListResult
import com.soldadex.app.data.model.ApiResponse
import com.soldadex.app.data.model.AutoMatchResult
import com.soldadex.app.data.model.ChatMessage
import com.soldadex.app.data.model.CommentPageResult
import com.soldadex.app.data.model.CurrentGroup
import com.soldadex.app.data.model.EventListResult
import com.soldadex.app.data.model.FollowCounts
import com.soldadex.app.data.model.FollowListResult
import com.soldadex.app.data.model.FollowResult
import com.soldadex.app.data.model.GroupAnnouncement
import com.soldadex.app.data.model.GroupInfo
import com.soldadex.app.data.model.GroupItem
import com.soldadex.app.data.model.GroupVote
import com.soldadex.app.data.model.HistoryResult
import com.soldadex.app.data.model.LoginResult
import com.soldadex.app.data.model.MembersResult
import com.soldadex.app.data.model.MomentComment
import com.soldadex.app.data.model.MomentItem
import com.soldadex.app.data.model.MomentPageResult
import com.soldadex.app.data.model.MomentReactResult
import com.soldadex.app.data.model.MomentTag
import com.soldadex.app.data.model.MomentUserInfo
import com.soldadex.app.data.model.MyGroupsResult
import com.soldadex.app.data.model.NearbyEvent
import com.soldadex.app.data.model.NoticeListResult
import com.soldadex.app.data.model.NoticeUnreadCount
import com.soldadex.app.data.model.OkResult
import com.soldadex.app.data.model.PageResult
import com.soldadex.app.data.model.ProfileResult
import com.soldadex.app.data.model.SearchResultMessage
import com.soldadex.app.data.model.TagListResult
import com.soldadex.app.data.model.TagMomentResult
import com.soldadex.app.data.model.UploadResult
import com.soldadex.app.data.model.UserInfo
import com.soldadex.app.data.model.VoteCastResult
import com.soldadex.app.data.model.VoteListResult

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Kotlin fills in default argument values at the call site, so Retrofit always receives and sends
 * them. A call that omits page still sends page=1, and an omitted string default goes out as an
 * empty value such as keyword=. As suspend functions returning the body, these calls throw
 * HttpException on a non-2xx status instead of returning a value.
 */
interface ApiService {

    // ========== 用户认证 ==========

    @FormUrlEncoded
    @POST("account_login/")
    suspend fun accountLogin(
        @Field("username") username: String,
        @Field("password") password: String
    ): ApiResponse<LoginResult>

    /**
     * Replies with the same LoginResult model as accountLogin and phoneLogin.
     */
    @FormUrlEncoded
    @POST("register/")
    suspend fun register(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("nickname") nickname: String
    ): ApiResponse<LoginResult>

    /**
     * The data is typed Any, so no model is bound to the reply. phoneLogin later posts the same
     * phone field together with a code.
     */
    @FormUrlEncoded
    @POST("sms_code/")
    suspend fun sendSmsCode(
        @Field("phone") phone: String
    ): ApiResponse<Any>

    /**
     * nickname is non-null and has no default, so it is always posted; passing an empty string
     * sends nickname=.
     */
    @FormUrlEncoded
    @POST("phone_login/")
    suspend fun phoneLogin(
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("nickname") nickname: String
    ): ApiResponse<LoginResult>

    @POST("logout/")
    suspend fun logout(): ApiResponse<Any>

    @GET("user/")
    suspend fun userInfo(): ApiResponse<UserInfo>

    /**
     * Each null argument is left out of the multipart body, so only the supplied fields are sent.
     * At least one argument must be non-null, because OkHttp refuses to build a multipart body
     * with no parts. The named parts take a RequestBody built by the caller, while avatar is an
     * unnamed MultipartBody.Part that carries its own form name and file name.
     */
    @Multipart
    @POST("profile/")
    suspend fun updateProfile(
        @Part("nickname") nickname: RequestBody?,
        @Part("signature") signature: RequestBody?,
        @Part avatar: MultipartBody.Part?
    ): ApiResponse<ProfileResult>

    /**
     * The form name and file name come from the MultipartBody.Part the caller builds; the reply is
     * read as UploadResult.
     */
    @Multipart
    @POST("upload/")
    suspend fun uploadMedia(
        @Part file: MultipartBody.Part
    ): ApiResponse<UploadResult>

    @POST("user/delete_account/")
    suspend fun deleteAccount(): ApiResponse<Any>

    // ========== 群聊 ==========

    @GET("group/current/")
    suspend fun currentGroup(
        @Query("lat") lat: Double = 0.0,
        @Query("lng") lng: Double = 0.0
    ): ApiResponse<CurrentGroup>

    /**
     * Every filter has a default, so all seven query keys are always sent. With no arguments the
     * query is province=, city=, district=, keyword=, group_type=0, page=1 and size=20.
     */
    @GET("group/search/")
    suspend fun groupSearch(
        @Query("province") province: String = "",
        @Query("city") city: String = "",
        @Query("district") district: String = "",
        @Query("keyword") keyword: String = "",
        @Query("group_type") groupType: Int = 0,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): ApiResponse<PageResult<GroupItem>>

    @GET("my_groups/")
    suspend fun myGroups(): ApiResponse<MyGroupsResult>

    /**
     * Retrofit replaces {id} with groupId's decimal text, so 42 gives group/42/. The next three
     * methods build their paths the same way.
     */
    @GET("group/{id}/")
    suspend fun groupInfo(@Path("id") groupId: Long): ApiResponse<GroupInfo>

    @GET("group/{id}/members/")
    suspend fun groupMembers(@Path("id") groupId: Long): ApiResponse<MembersResult>

    @GET("group/{id}/level/")
    suspend fun groupLevel(@Path("id") groupId: Long): ApiResponse<GroupLevelInfo>

    @POST("group/{id}/leave/")
    suspend fun leaveGroup(@Path("id") groupId: Long): ApiResponse<Any>

    /**
     * Posts only content to group/{id}/announcement/. announcementCreate further down posts a
     * title, type and pin flag to a separate create/ path.
     */
    @FormUrlEncoded
    @POST("group/{id}/announcement/")
    suspend fun publishAnnouncement(
        @Path("id") groupId: Long,
        @Field("content") content: String
    ): ApiResponse<Any>

    @POST("group/{group_id}/read/")
    suspend fun updateLastRead(@Path("group_id") groupId: Long): ApiResponse<OkResult>

    /**
     * The group id travels in the URL, and the image is the single multipart part.
     */
    @Multipart
    @POST("group/{id}/logo/")
    suspend fun updateGroupLogo(
        @Path("id") groupId: Long,
        @Part logo: MultipartBody.Part
    ): ApiResponse<GroupLogoResult>

    /**
     * The Kotlin parameter newName is sent under the form key group_name.
     */
    @FormUrlEncoded
    @POST("group/{id}/name/")
    suspend fun updateGroupName(
        @Path("id") groupId: Long,
        @Field("group_name") newName: String
    ): ApiResponse<GroupNameResult>

    // ========== 历史聊天群 ==========

    @GET("history_groups/")
    suspend fun historyGroups(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): ApiResponse<PageResult<GroupItem>>

    // ========== 区域 ==========

    @GET("region/tree/")
    suspend fun regionTree(@Query("level") level: Int = 3): ApiResponse<RegionList>

    // ========== 公众号 ==========

    @GET("official/search/")
    suspend fun officialSearch(
        @Query("keyword") keyword: String = "",
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): ApiResponse<PageResult<GroupItem>>

    /**
     * Unlike currentGroup, lat and lng have no defaults here, so every call must supply a
     * position.
     */
    @GET("official/nearby/")
    suspend fun officialNearby(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): ApiResponse<PageResult<GroupItem>>

    /**
     * Replies with GroupInfo, the same model groupInfo returns.
     */
    @POST("official/{id}/join/")
    suspend fun officialJoin(@Path("id") groupId: Long): ApiResponse<GroupInfo>

    // ========== 消息 ==========

    @GET("message/history/")
    suspend fun historyMessages(
        @Query("group_id") groupId: Long,
        @Query("before_id") beforeId: Long = 0,
        @Query("limit") limit: Int = 20
    ): ApiResponse<HistoryResult>

    /**
     * Pages by page number, unlike the before_id cursor of historyMessages. groupId defaults to 0,
     * which is still sent as group_id=0 rather than left out.
     */
    @GET("message/search/")
    suspend fun searchMessages(
        @Query("keyword") keyword: String,
        @Query("group_id") groupId: Long = 0,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): ApiResponse<PageResult<SearchResultMessage>>

    /**
     * All optional fields are always posted with their defaults. A plain text send carries
     * msg_type=1, mention_type=0, an empty mention_uids and quote_msg_id=0. mention_uids is a
     * single string, so any list of user ids must be joined by the caller.
     */
    @FormUrlEncoded
    @POST("message/send/")
    suspend fun sendMessage(
        @Field("group_id") groupId: Long,
        @Field("content") content: String,
        @Field("msg_type") msgType: Int = 1,
        @Field("mention_type") mentionType: Int = 0,
        @Field("mention_uids") mentionUids: String = "",
        @Field("quote_msg_id") quoteMsgId: Long = 0
    ): ApiResponse<ChatMessage>

    /**
     * The message id goes in the path, while group_id and reason go in the form body. reason
     * defaults to empty and is still sent.
     */
    @FormUrlEncoded
    @POST("message/{id}/recall/")
    suspend fun recallMessage(
        @Path("id") messageId: Long,
        @Field("group_id") groupId: Long,
        @Field("reason") reason: String = ""
    ): ApiResponse<Any>

    /**
     * Covers a single message, with group_id repeated in the form body; updateLastRead covers a
     * whole group with no body.
     */
    @FormUrlEncoded
    @POST("message/{id}/read/")
    suspend fun markMessageRead(
        @Path("id") messageId: Long,
        @Field("group_id") groupId: Long
    ): ApiResponse<Any>

    /**
     * Same shape as markMessageRead: the message id in the URL and the group id as a form field.
     */
    @FormUrlEncoded
    @POST("message/{id}/delete/")
    suspend fun deleteMessage(
        @Path("id") messageId: Long,
        @Field("group_id") groupId: Long
    ): ApiResponse<Any>

    // ========== 群消息置顶 ==========

    @GET("message/pinned/")
    suspend fun pinnedMessages(
        @Query("group_id") groupId: Long
    ): ApiResponse<PinnedResult>

    /**
     * Pinning and unpinning use separate paths. announcementPin and votePin instead post an
     * is_pinned flag to one path.
     */
    @FormUrlEncoded
    @POST("message/{id}/pin/")
    suspend fun pinMessage(
        @Path("id") messageId: Long,
        @Field("group_id") groupId: Long
    ): ApiResponse<Any>

    @FormUrlEncoded
    @POST("message/{id}/unpin/")
    suspend fun unpinMessage(
        @Path("id") messageId: Long,
        @Field("group_id") groupId: Long
    ): ApiResponse<Any>

    // ========== 定位 ==========

    @FormUrlEncoded
    @POST("location/")
    suspend fun updateLocation(
        @Field("lat") lat: Double,
        @Field("lng") lng: Double
    ): ApiResponse<Any>

    /**
     * Only lat and lng are required. The five area fields default to 0 or empty and are always
     * posted, so a call with coordinates alone sends area_type=0, radius=0 and empty province,
     * city and district.
     */
    @FormUrlEncoded
    @POST("auto_match/")
    suspend fun autoMatch(
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
        @Field("area_type") areaType: Int = 0,
        @Field("radius") radius: Int = 0,
        @Field("province") province: String = "",
        @Field("city") city: String = "",
        @Field("district") district: String = ""
    ): ApiResponse<AutoMatchResult>

    // ========== 事件 ==========

    @Multipart
    @POST("event/publish/")
    suspend fun eventPublish(
        @Part("title") title: RequestBody,
        @Part("content") content: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lng") lng: RequestBody,
        @Part("event_type") eventType: RequestBody,
        @Part("level") level: RequestBody,
        @Part("group_id") groupId: RequestBody?,
        @Part images: List<MultipartBody.Part>
    ): ApiResponse<NearbyEvent>

    /**
     * 获取当前用户发布的事件列表（我的事件）
     */
    @GET("event/my/")
    suspend fun eventMy(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ApiResponse<EventListResult>

    /**
     * When omitted, radius goes out as radius=3000, page as 1 and page_size as 20. Paging here
     * uses the key page_size, whereas the group and official lists use size.
     */
    @GET("event/nearby/")
    suspend fun eventNearby(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("radius") radius: Int = 3000,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ApiResponse<EventListResult>

    /**
     * Replies with NearbyEvent, the same model eventPublish returns.
     */
    @GET("event/{event_id}/")
    suspend fun eventDetail(
        @Path("event_id") eventId: Long
    ): ApiResponse<NearbyEvent>

    /**
     * A bodyless POST; the event id appears only in the path.
     */
    @POST("event/{event_id}/delete/")
    suspend fun eventDelete(
        @Path("event_id") eventId: Long
    ): ApiResponse<Any>

    /**
     * No like or unlike flag is sent; the request carries only the event id in the path.
     */
    @POST("event/{event_id}/like/")
    suspend fun eventLike(
        @Path("event_id") eventId: Long
    ): ApiResponse<Any>

    // ========== 举报 ==========

    @FormUrlEncoded
    @POST("report/create/")
    suspend fun createReport(
        @Field("target_type") targetType: Int,
        @Field("target_id") targetId: Long,
        @Field("reason") reason: Int,
        @Field("description") description: String = ""
    ): ApiResponse<Any>

    // ========== 拉黑 ==========

    @FormUrlEncoded
    @POST("block/add/")
    suspend fun blockAdd(@Field("blocked_user_id") blockedUserId: Long): ApiResponse<Any>

    /**
     * Uses the same blocked_user_id form key as blockAdd.
     */
    @FormUrlEncoded
    @POST("block/remove/")
    suspend fun blockRemove(@Field("blocked_user_id") blockedUserId: Long): ApiResponse<Any>

    /**
     * The Kotlin parameter pageSize is sent under the key size. It defaults to 50, where most
     * lists here default to 20.
     */
    @GET("block/list/")
    suspend fun blockList(
        @Query("page") page: Int = 1,
        @Query("size") pageSize: Int = 50
    ): ApiResponse<PageResult<BlockUserItem>>

    /**
     * The user id is passed as the user_id query parameter, not as a path segment.
     */
    @GET("block/check/")
    suspend fun blockCheck(@Query("user_id") userId: Long): ApiResponse<BlockCheckResult>

    // ========== 公告 ==========

    @GET("group/{group_id}/announcements/")
    suspend fun announcementList(
        @Path("group_id") groupId: Long,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ApiResponse<AnnouncementListResult>

    /**
     * Both ids are path segments. group_id and announcement_id must match the brace names exactly,
     * or Retrofit rejects the method when it builds the call.
     */
    @GET("group/{group_id}/announcement/{announcement_id}/")
    suspend fun announcementDetail(
        @Path("group_id") groupId: Long,
        @Path("announcement_id") announcementId: Long
    ): ApiResponse<GroupAnnouncement>

    /**
     * Returns a bare list, while votePinned returns a single GroupVote.
     */
    @GET("group/{group_id}/announcements/pinned/")
    suspend fun announcementPinned(
        @Path("group_id") groupId: Long
    ): ApiResponse<List<GroupAnnouncement>>

    /**
     * is_pinned is a Boolean field and goes out as the text true or false. announcement_type
     * defaults to 1.
     */
    @FormUrlEncoded
    @POST("group/{group_id}/announcement/create/")
    suspend fun announcementCreate(
        @Path("group_id") groupId: Long,
        @Field("title") title: String,
        @Field("content") content: String,
        @Field("announcement_type") announcementType: Int = 1,
        @Field("is_pinned") isPinned: Boolean = false
    ): ApiResponse<GroupAnnouncement>

    /**
     * Posts the full set of fields rather than a patch. An update that leaves out announcementType
     * or isPinned therefore sends 1 and false, not the announcement's current values.
     */
    @FormUrlEncoded
    @POST("group/{group_id}/announcement/{announcement_id}/update/")
    suspend fun announcementUpdate(
        @Path("group_id") groupId: Long,
        @Path("announcement_id") announcementId: Long,
        @Field("title") title: String,
        @Field("content") content: String,
        @Field("announcement_type") announcementType: Int = 1,
        @Field("is_pinned") isPinned: Boolean = false
    ): ApiResponse<GroupAnnouncement>

    @POST("group/{group_id}/announcement/{announcement_id}/delete/")
    suspend fun announcementDelete(
        @Path("group_id") groupId: Long,
        @Path("announcement_id") announcementId: Long
    ): ApiResponse<Any>

    /**
     * isPinned has no default here, so every caller must say whether to pin or unpin.
     */
    @FormUrlEncoded
    @POST("group/{group_id}/announcement/{announcement_id}/pin/")
    suspend fun announcementPin(
        @Path("group_id") groupId: Long,
        @Path("announcement_id") announcementId: Long,
        @Field("is_pinned") isPinned: Boolean
    ): ApiResponse<Any>

    // ========== 投票 ==========

    @GET("group/{group_id}/votes/")
    suspend fun voteList(
        @Path("group_id") groupId: Long,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ApiResponse<VoteListResult>

    @GET("group/{group_id}/vote/{vote_id}/")
    suspend fun voteDetail(
        @Path("group_id") groupId: Long,
        @Path("vote_id") voteId: Long
    ): ApiResponse<GroupVote>

    /**
     * Returns a single GroupVote rather than a list.
     */
    @GET("group/{group_id}/vote/pinned/")
    suspend fun votePinned(
        @Path("group_id") groupId: Long
    ): ApiResponse<GroupVote>

    /**
     * deadline and options have no defaults but come after parameters that do. A caller who skips
     * voteType or maxChoices must therefore pass the later arguments by name. options and deadline
     * are plain string fields, so the caller encodes the option list and the time into text.
     */
    @FormUrlEncoded
    @POST("group/{group_id}/vote/create/")
    suspend fun voteCreate(
        @Path("group_id") groupId: Long,
        @Field("title") title: String,
        @Field("description") description: String,
        @Field("vote_type") voteType: Int = 1,
        @Field("max_choices") maxChoices: Int = 1,
        @Field("deadline") deadline: String,
        @Field("options") options: String,
        @Field("is_pinned") isPinned: Boolean = false
    ): ApiResponse<GroupVote>

    /**
     * Replies with the updated GroupVote rather than an untyped payload.
     */
    @POST("group/{group_id}/vote/{vote_id}/close/")
    suspend fun voteClose(
        @Path("group_id") groupId: Long,
        @Path("vote_id") voteId: Long
    ): ApiResponse<GroupVote>

    @POST("group/{group_id}/vote/{vote_id}/delete/")
    suspend fun voteDelete(
        @Path("group_id") groupId: Long,
        @Path("vote_id") voteId: Long
    ): ApiResponse<Any>

    /**
     * Same flag style as announcementPin: one path, with is_pinned sent as true or false.
     */
    @FormUrlEncoded
    @POST("group/{group_id}/vote/{vote_id}/pin/")
    suspend fun votePin(
        @Path("group_id") groupId: Long,
        @Path("vote_id") voteId: Long,
        @Field("is_pinned") isPinned: Boolean
    ): ApiResponse<Any>

    /**
     * option_ids is one string field, so several chosen options must be joined by the caller; the
     * reply is VoteCastResult.
     */
    @FormUrlEncoded
    @POST("group/{group_id}/vote/{vote_id}/cast/")
    suspend fun voteCast(
        @Path("group_id") groupId: Long,
        @Path("vote_id") voteId: Long,
        @Field("option_ids") optionIds: String
    ): ApiResponse<VoteCastResult>

    // ========== 通知 ==========

    @GET("notice/list/")
    suspend fun noticeList(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): ApiResponse<NoticeListResult>

    @GET("notice/unread_count/")
    suspend fun noticeUnreadCount(): ApiResponse<NoticeUnreadCount>

    /**
     * A bodyless POST that replies with OkResult, like noticeReadAll and updateLastRead.
     */
    @POST("notice/{notice_id}/read/")
    suspend fun noticeRead(
        @Path("notice_id") noticeId: Long
    ): ApiResponse<OkResult>

    @POST("notice/read_all/")
    suspend fun noticeReadAll(): ApiResponse<OkResult>

    // ========== 朋友圈 ==========

    @GET("moment/list/")
    suspend fun momentList(
        @Query("before_id") beforeId: Long = 0,
        @Query("limit") limit: Int = 20
    ): ApiResponse<MomentPageResult>

    /**
     * A null content part is left out; publishing needs content or at least one image, so the body
     * always has a part.
     */
    @Multipart
    @POST("moment/publish/")
    suspend fun momentPublish(
        @Part("content") content: RequestBody?,
        @Part images: List<MultipartBody.Part>
    ): ApiResponse<MomentItem>

    /**
     * Cursor paging like momentList: before_id=0 and limit=20 are sent when omitted.
     */
    @GET("moment/my/")
    suspend fun momentMy(
        @Query("before_id") beforeId: Long = 0,
        @Query("limit") limit: Int = 20
    ): ApiResponse<MomentPageResult>

    /**
     * Unlike most deletes here, the id goes in the form body under moment_id, not in the path.
     */
    @FormUrlEncoded
    @POST("moment/delete/")
    suspend fun momentDelete(@Field("moment_id") momentId: Long): ApiResponse<Any>

    /**
     * reactionType has no default and is posted as reaction_type; the reply is MomentReactResult.
     */
    @FormUrlEncoded
    @POST("moment/{id}/react/")
    suspend fun momentReact(
        @Path("id") momentId: Long,
        @Field("reaction_type") reactionType: Int
    ): ApiResponse<MomentReactResult>

    /**
     * parent_id and reply_to_uid default to 0 and are always posted, so a comment made without
     * them sends parent_id=0 and reply_to_uid=0.
     */
    @FormUrlEncoded
    @POST("moment/{id}/comment/")
    suspend fun momentCommentPublish(
        @Path("id") momentId: Long,
        @Field("content") content: String,
        @Field("parent_id") parentId: Long = 0,
        @Field("reply_to_uid") replyToUid: Long = 0
    ): ApiResponse<MomentComment>

    /**
     * Pages by number with page_size defaulting to 50, unlike the before_id cursor of the moment
     * feeds.
     */
    @GET("moment/{id}/comments/")
    suspend fun momentComments(
        @Path("id") momentId: Long,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50
    ): ApiResponse<CommentPageResult>

    /**
     * moment/user/{id}/ is also the prefix of the follow and unfollow paths below.
     */
    @GET("moment/user/{id}/")
    suspend fun momentUserInfo(@Path("id") userId: Long): ApiResponse<MomentUserInfo>

    @GET("moment/follow_counts/")
    suspend fun momentFollowCounts(): ApiResponse<FollowCounts>

    @GET("moment/{id}/")
    suspend fun momentDetail(@Path("id") momentId: Long): ApiResponse<MomentItem>

    /**
     * Follow and unfollow use separate paths, and both reply with FollowResult.
     */
    @POST("moment/user/{id}/follow/")
    suspend fun momentFollow(@Path("id") userId: Long): ApiResponse<FollowResult>

    @POST("moment/user/{id}/unfollow/")
    suspend fun momentUnfollow(@Path("id") userId: Long): ApiResponse<FollowResult>

    /**
     * Cursor-paged with before_id and limit, like momentList and momentMy.
     */
    @GET("moment/following/")
    suspend fun momentFollowing(
        @Query("before_id") beforeId: Long = 0,
        @Query("limit") limit: Int = 20
    ): ApiResponse<MomentPageResult>

    /**
     * Page-numbered with page_size defaulting to 50; momentFollowerList has the same shape and
     * reply type.
     */
    @GET("moment/following_list/")
    suspend fun momentFollowingList(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50
    ): ApiResponse<FollowListResult>

    @GET("moment/follower_list/")
    suspend fun momentFollowerList(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50
    ): ApiResponse<FollowListResult>

    // ========== 朋友圈 - 话题标签 ==========

    @GET("moment/{moment_id}/tags/")
    suspend fun momentTags(
        @Path("moment_id") momentId: Long
    ): ApiResponse<List<MomentTag>>

    @GET("tag/hot/")
    suspend fun tagHot(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ApiResponse<TagListResult>

    @GET("tag/{tag_id}/")
    suspend fun tagDetail(
        @Path("tag_id") tagId: Long
    ): ApiResponse<MomentTag>

    /**
     * Combines a tag id in the path with before_id cursor paging, and replies with TagMomentResult
     * rather than MomentPageResult.
     */
    @GET("tag/{tag_id}/moments/")
    suspend fun tagMoments(
        @Path("tag_id") tagId: Long,
        @Query("before_id") beforeId: Long = 0,
        @Query("limit") limit: Int = 20
    ): ApiResponse<TagMomentResult>

    /**
     * keyword has no default, unlike the keyword of officialSearch and groupSearch, so every call
     * must provide it.
     */
    @GET("tag/search/")
    suspend fun tagSearch(
        @Query("keyword") keyword: String,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ApiResponse<TagListResult>
}

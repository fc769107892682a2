/*
 * A single shared entry point that turns the app's data requests into calls on two clients
 * obtained from ApiClient, and every function is suspend, so callers must invoke it from a
 * coroutine. Most functions pass their arguments straight through and return whatever the client
 * returns, filling in default paging, limit and option values where the caller leaves them out.
 * The five upload functions (profile, group logo, media, moment, event) first wrap text and files
 * into OkHttp request bodies and multipart parts. Only publishMoment and eventPublish go through
 * uploadApi; every other call uses api.
 */
package com.soldadex.app.data.repository

import com.soldadex.app.data.model.ApiResponse
import com.soldadex.app.data.model.MomentItem
import com.soldadex.app.data.model.NearbyEvent
import com.soldadex.app.data.model.ProfileResult
import com.soldadex.app.data.model.UploadResult
import com.soldadex.app.data.remote.ApiClient
import com.soldadex.app.data.remote.GroupLogoResult

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Being a Kotlin object, the two client references below are read from ApiClient once, when
 * AppRepository is first touched, and then shared by every caller.
 */
object AppRepository {
    private val api = ApiClient.api
    /**
     * Used only by publishMoment and eventPublish, the two calls that send a list of image parts.
     */
    private val uploadApi = ApiClient.uploadApi

    suspend fun register(username: String, password: String, nickname: String) = api.register(username, password, nickname)
    suspend fun login(username: String, password: String) = api.accountLogin(username, password)
    suspend fun sendSms(phone: String) = api.sendSmsCode(phone)
    suspend fun phoneLogin(phone: String, code: String, nickname: String) = api.phoneLogin(phone, code, nickname)
    suspend fun userInfo() = api.userInfo()
    suspend fun logout() = api.logout()
    /**
     * Each argument is optional: a null nickname, signature or file becomes a null body or part,
     * so a caller can change just one field by passing null for the others.
     */
    suspend fun updateProfile(nickname: String?, signature: String?, avatarFile: File?): ApiResponse<ProfileResult> {
        // "text/plain" is a valid media type, so toMediaTypeOrNull yields a real type here and the
        // text bodies carry that content type.
        val nickReq = nickname?.toRequestBody("text/plain".toMediaTypeOrNull())
        val sigReq = signature?.toRequestBody("text/plain".toMediaTypeOrNull())
        val avatarPart = avatarFile?.let {
            val reqBody = it.asRequestBody("image/*".toMediaTypeOrNull())
            MultipartBody.Part.createFormData("avatar", it.name, reqBody)
        }
        return api.updateProfile(nickReq, sigReq, avatarPart)
    }

    suspend fun updateLocation(lat: Double, lng: Double) = api.updateLocation(lat, lng)
    /**
     * Unset filters are sent as 0 or "" rather than left out, so the receiving side sees every
     * parameter on each call.
     */
    suspend fun autoMatch(
        lat: Double,
        lng: Double,
        areaType: Int = 0,
        radius: Int = 0,
        province: String = "",
        city: String = "",
        district: String = ""
    ) = api.autoMatch(lat, lng, areaType, radius, province, city, district)
    /**
     * With no arguments the call is made with coordinates 0.0, 0.0 rather than without
     * coordinates.
     */
    suspend fun currentGroup(lat: Double = 0.0, lng: Double = 0.0) = api.currentGroup(lat, lng)
    suspend fun groupInfo(id: Long) = api.groupInfo(id)
    suspend fun groupLevel(groupId: Long) = api.groupLevel(groupId)
    suspend fun groupMembers(id: Long) = api.groupMembers(id)
    suspend fun leaveGroup(id: Long) = api.leaveGroup(id)
    /**
     * Page numbering here starts at 1, the same default used by every paged list in this object.
     */
    suspend fun historyGroups(page: Int = 1) = api.historyGroups(page)

    // Official groups
    suspend fun officialSearch(keyword: String, page: Int = 1) = api.officialSearch(keyword, page)
    suspend fun officialNearby(lat: Double, lng: Double, page: Int = 1) = api.officialNearby(lat, lng, page)
    suspend fun officialJoin(id: Long) = api.officialJoin(id)

    // Group search & discovery
    suspend fun regionTree(level: Int = 3) = api.regionTree(level)
    /**
     * Defaults send empty region and keyword strings, groupType 0, page 1 and a page size of 20.
     */
    suspend fun groupSearch(
        province: String = "", city: String = "", district: String = "",
        keyword: String = "", groupType: Int = 0, page: Int = 1, size: Int = 20
    ) = api.groupSearch(province, city, district, keyword, groupType, page, size)

    /**
     * With only groupId and content given, the message goes out with msgType 1, mentionType 0, an
     * empty mentionUids string and quoteMsgId 0.
     */
    suspend fun sendMessage(
        groupId: Long,
        content: String,
        msgType: Int = 1,
        mentionType: Int = 0,
        mentionUids: String = "",
        quoteMsgId: Long = 0
    ) = api.sendMessage(groupId, content, msgType, mentionType, mentionUids, quoteMsgId)
    /**
     * beforeId defaults to 0 and limit to 30, and both reach historyMessages unchanged.
     */
    suspend fun history(groupId: Long, beforeId: Long = 0, limit: Int = 30) = api.historyMessages(groupId, beforeId, limit)
    suspend fun pinned(groupId: Long) = api.pinnedMessages(groupId)
    suspend fun pinMessage(id: Long, groupId: Long) = api.pinMessage(id, groupId)
    suspend fun unpinMessage(id: Long, groupId: Long) = api.unpinMessage(id, groupId)
    suspend fun deleteMessage(id: Long, groupId: Long) = api.deleteMessage(id, groupId)
    /**
     * An empty reason string is sent when the caller gives none.
     */
    suspend fun recallMessage(id: Long, groupId: Long, reason: String = "") = api.recallMessage(id, groupId, reason)
    suspend fun publishAnnouncement(groupId: Long, content: String) = api.publishAnnouncement(groupId, content)
    suspend fun markMessageRead(messageId: Long, groupId: Long) = api.markMessageRead(messageId, groupId)

    suspend fun updateGroupLogo(groupId: Long, logoFile: File): ApiResponse<GroupLogoResult> {
        val reqBody = logoFile.asRequestBody("image/*".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("logo", logoFile.name, reqBody)
        return api.updateGroupLogo(groupId, part)
    }
    suspend fun updateGroupName(groupId: Long, newName: String) = api.updateGroupName(groupId, newName)

    /**
     * The caller picks the content type; if mime cannot be parsed, toMediaTypeOrNull gives null
     * and the body is sent without a content type. The part's field name is "file".
     */
    suspend fun uploadMedia(file: File, mime: String = "application/octet-stream"): ApiResponse<UploadResult> {
        val reqBody = file.asRequestBody(mime.toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("file", file.name, reqBody)
        return api.uploadMedia(part)
    }

    suspend fun myGroups() = api.myGroups()
    suspend fun updateLastRead(groupId: Long) = api.updateLastRead(groupId)

    // Search
    suspend fun searchMessages(keyword: String, groupId: Long = 0, page: Int = 1) =
        api.searchMessages(keyword, groupId, page)

    // Moments feed
    suspend fun publishMoment(content: String, imageFiles: List<File>): ApiResponse<MomentItem> {
        // Content that is empty or only whitespace, such as "  ", becomes null instead of a body,
        // so only non-blank text is passed on.
        val contentBody = content.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        // Every image is added under the same field name "images", in list order; an empty list
        // gives an empty parts list, so a text-only moment is possible.
        val parts = imageFiles.map { file ->
            val body = file.asRequestBody("image/*".toMediaTypeOrNull())
            MultipartBody.Part.createFormData("images", file.name, body)
        }
        // Sent through uploadApi rather than api.
        return uploadApi.momentPublish(contentBody, parts)
    }
    /**
     * momentList, momentMy, momentFollowing and tagMoments all default to beforeId 0 and limit 20.
     */
    suspend fun momentList(beforeId: Long = 0, limit: Int = 20) = api.momentList(beforeId, limit)
    suspend fun momentDetail(id: Long) = api.momentDetail(id)
    suspend fun momentReact(id: Long, reactionType: Int) = api.momentReact(id, reactionType)
    suspend fun momentComments(id: Long, page: Int = 1) = api.momentComments(id, page)
    /**
     * parentId and replyToUid default to 0 when the comment is not a reply.
     */
    suspend fun momentCommentPublish(momentId: Long, content: String, parentId: Long = 0, replyToUid: Long = 0) =
        api.momentCommentPublish(momentId, content, parentId, replyToUid)

    // Moments - follow
    suspend fun momentFollow(userId: Long) = api.momentFollow(userId)
    suspend fun momentUnfollow(userId: Long) = api.momentUnfollow(userId)

    // Moments - my moments & follow feed
    suspend fun momentMy(beforeId: Long = 0, limit: Int = 20) = api.momentMy(beforeId, limit)
    suspend fun momentFollowing(beforeId: Long = 0, limit: Int = 20) = api.momentFollowing(beforeId, limit)

    // Moments - follow stats & lists
    suspend fun momentFollowCounts() = api.momentFollowCounts()
    suspend fun momentFollowingList(page: Int = 1) = api.momentFollowingList(page)
    suspend fun momentFollowerList(page: Int = 1) = api.momentFollowerList(page)

    // Moments - user info
    suspend fun momentUserInfo(userId: Long) = api.momentUserInfo(userId)

    // Moments - delete
    suspend fun momentDelete(momentId: Long) = api.momentDelete(momentId)

    // Report system
    suspend fun createReport(
        targetType: Int,
        targetId: Long,
        reason: Int,
        description: String = ""
    ) = api.createReport(targetType, targetId, reason, description)

    // Block system
    suspend fun blockAdd(userId: Long) = api.blockAdd(userId)
    suspend fun blockRemove(userId: Long) = api.blockRemove(userId)
    suspend fun blockList(page: Int = 1) = api.blockList(page)
    suspend fun blockCheck(userId: Long) = api.blockCheck(userId)
    /**
     * Takes no arguments; which account is deleted is decided by the client's request, not by
     * anything passed here.
     */
    suspend fun deleteAccount() = api.deleteAccount()

    // Group announcements
    suspend fun announcementList(groupId: Long, page: Int = 1) = api.announcementList(groupId, page)
    suspend fun announcementPinned(groupId: Long) = api.announcementPinned(groupId)
    suspend fun announcementDetail(groupId: Long, announcementId: Long) = api.announcementDetail(groupId, announcementId)
    /**
     * Defaults to type 1 and not pinned; announcementUpdate uses the same defaults, so omitting
     * them on update sends type 1 and unpinned.
     */
    suspend fun announcementCreate(groupId: Long, title: String, content: String, type: Int = 1, pinned: Boolean = false) =
        api.announcementCreate(groupId, title, content, type, pinned)
    suspend fun announcementUpdate(groupId: Long, announcementId: Long, title: String, content: String, type: Int = 1, pinned: Boolean = false) =
        api.announcementUpdate(groupId, announcementId, title, content, type, pinned)
    suspend fun announcementDelete(groupId: Long, announcementId: Long) = api.announcementDelete(groupId, announcementId)
    suspend fun announcementPin(groupId: Long, announcementId: Long, pinned: Boolean) = api.announcementPin(groupId, announcementId, pinned)

    // Group polls/votes
    suspend fun voteList(groupId: Long, page: Int = 1) = api.voteList(groupId, page)
    suspend fun voteDetail(groupId: Long, voteId: Long) = api.voteDetail(groupId, voteId)
    /**
     * deadline and options are passed as the caller's strings without any formatting or checking
     * here, so the caller must build them in the form the server accepts.
     */
    suspend fun voteCreate(groupId: Long, title: String, description: String, voteType: Int, maxChoices: Int, deadline: String, options: String, isPinned: Boolean = false) =
        api.voteCreate(groupId, title, description, voteType, maxChoices, deadline, options, isPinned)
    /**
     * The chosen option ids travel as one string, built by the caller.
     */
    suspend fun voteCast(groupId: Long, voteId: Long, optionIds: String) = api.voteCast(groupId, voteId, optionIds)
    suspend fun voteClose(groupId: Long, voteId: Long) = api.voteClose(groupId, voteId)
    suspend fun voteDelete(groupId: Long, voteId: Long) = api.voteDelete(groupId, voteId)
    suspend fun votePin(groupId: Long, voteId: Long, isPinned: Boolean) = api.votePin(groupId, voteId, isPinned)
    suspend fun votePinned(groupId: Long) = api.votePinned(groupId)

    // Nearby events
    suspend fun eventPublish(
        title: String, content: String, lat: Double, lng: Double,
        eventType: Int, level: Int, groupId: Long,
        imageFiles: List<File>
    ): ApiResponse<NearbyEvent> {
        // toRequestBody() with no argument attaches no media type, so these text fields carry no
        // content type, unlike the "text/plain" bodies in updateProfile and publishMoment.
        val bTitle = title.toRequestBody()
        val bContent = content.toRequestBody()
        // Numbers are turned into text with toString, which does not depend on the device locale,
        // so 39.9042 is sent as "39.9042".
        val bLat = lat.toString().toRequestBody()
        val bLng = lng.toString().toRequestBody()
        val bType = eventType.toString().toRequestBody()
        val bLevel = level.toString().toRequestBody()
        // A groupId of 0 or below becomes null, so the event is published without a group: 0 gives
        // null, 42 gives "42".
        val bGid = if (groupId > 0) groupId.toString().toRequestBody() else null
        val parts = imageFiles.map { file ->
            val body = file.asRequestBody("image/*".toMediaTypeOrNull())
            MultipartBody.Part.createFormData("images", file.name, body)
        }
        // Like publishMoment, this goes through uploadApi.
        return uploadApi.eventPublish(bTitle, bContent, bLat, bLng, bType, bLevel, bGid, parts)
    }
    /**
     * radius defaults to 3000 and page to 1 when only coordinates are given.
     */
    suspend fun eventNearby(lat: Double, lng: Double, radius: Int = 3000, page: Int = 1) =
        api.eventNearby(lat, lng, radius, page)
    suspend fun eventMy(page: Int = 1) = api.eventMy(page)
    suspend fun eventDetail(eventId: Long) = api.eventDetail(eventId)
    suspend fun eventLike(eventId: Long) = api.eventLike(eventId)
    suspend fun eventDelete(eventId: Long) = api.eventDelete(eventId)

    // Moments - tags
    suspend fun tagHot(page: Int = 1) = api.tagHot(page)
    suspend fun tagSearch(keyword: String, page: Int = 1) = api.tagSearch(keyword, page)
    suspend fun tagDetail(tagId: Long) = api.tagDetail(tagId)
    suspend fun tagMoments(tagId: Long, beforeId: Long = 0, limit: Int = 20) = api.tagMoments(tagId, beforeId, limit)
    suspend fun momentTags(momentId: Long) = api.momentTags(momentId)

    // Notices
    suspend fun noticeList(page: Int = 1, size: Int = 20) = api.noticeList(page, size)
    suspend fun noticeUnreadCount() = api.noticeUnreadCount()
    suspend fun noticeRead(noticeId: Long) = api.noticeRead(noticeId)
    suspend fun noticeReadAll() = api.noticeReadAll()
}

/*
 * Backs a group chat screen: it loads the group's details, members, newest history page and pinned
 * items from the repository, sends text, image, media and voice messages, and merges live MQTT
 * pushes into one timestamp-ordered message list exposed as StateFlows. enter() must run first,
 * because it sets currentGroupId, which every later send, recall, pin and group action uses, and
 * it swaps in this screen's MQTT callback. leave() undoes that swap and releases the recorder and
 * player. Network results are mostly reported through the single _toast flow, and _loading is
 * shared by history, paging, media upload and the group edits.
 */
package com.soldadex.app.ui.chat

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.local.UnreadManager
import com.soldadex.app.data.model.ChatMessage
import com.soldadex.app.data.model.GroupAnnouncement
import com.soldadex.app.data.model.GroupInfo
import com.soldadex.app.data.model.GroupMember
import com.soldadex.app.data.model.GroupVote
import com.soldadex.app.data.model.QuoteInfo
import com.soldadex.app.data.remote.MqttManager
import com.soldadex.app.data.repository.AppRepository
import com.soldadex.app.util.Constants
import com.soldadex.app.util.NotificationHelper
import java.io.File
import java.io.IOException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Extends AndroidViewModel so the Application is kept as appContext, which is used when cancelling
 * the group's notification on enter.
 */
class ChatViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = AppRepository
    private val gson = Gson()
    private val appContext = application

    /**
     * Holds whatever MqttManager.onMessage was before subscribeMqtt replaced it; leave() writes it
     * back, so it must be captured before the swap.
     */
    internal var prevMqttCallback: ((String, String) -> Unit)? = null
    /**
     * 0 means no group is open; leave() skips the last-read update in that case, and every request
     * made before enter() would go to group 0.
     */
    private var currentGroupId = 0L

    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _groupInfo = MutableStateFlow<GroupInfo?>(null)
    val groupInfo: StateFlow<GroupInfo?> = _groupInfo.asStateFlow()

    private val _pinnedAnnouncement = MutableStateFlow<GroupAnnouncement?>(null)
    val pinnedAnnouncement: StateFlow<GroupAnnouncement?> = _pinnedAnnouncement.asStateFlow()

    private val _pinnedVote = MutableStateFlow<GroupVote?>(null)
    val pinnedVote: StateFlow<GroupVote?> = _pinnedVote.asStateFlow()

    private val _members = MutableStateFlow<List<GroupMember>>(emptyList())
    val members: StateFlow<List<GroupMember>> = _members.asStateFlow()

    /**
     * Set from the member list to the current user's role, or 0 when the user is not found or the
     * members have not loaded yet.
     */
    private val _myRole = MutableStateFlow(0)
    val myRole: StateFlow<Int> = _myRole.asStateFlow()

    /**
     * Starts true so the first loadMore is allowed; each history response overwrites it with the
     * server's hasMore.
     */
    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    /**
     * One flag for several operations, so a finishing upload can clear it while a history load is
     * still running; loadMore refuses to start while it is true.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * The UI is expected to call toastShown after showing a message, since a StateFlow does not
     * emit the same string twice in a row.
     */
    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    fun toastShown() { _toast.value = null }

    /**
     * The five loads are launched as separate coroutines and can finish in any order, while the
     * MQTT swap, unread clearing and notification cancel happen immediately on the calling thread.
     */
    fun enter(groupId: Long) {
        currentGroupId = groupId
        loadGroupInfo(groupId)
        loadMembers(groupId)
        loadHistory(groupId)
        loadPinnedAnnouncement(groupId)
        loadPinnedVote(groupId)
        subscribeMqtt(groupId)
        UnreadManager.clearUnread(groupId)
        NotificationHelper.cancelNotification(appContext, groupId)
        updateLastReadTime(groupId)
    }

    /**
     * Restores the saved MQTT callback before zeroing currentGroupId; the last-read save is
     * launched first so it still gets the real group id.
     */
    fun leave() {
        if (currentGroupId != 0L) {
            updateLastReadTime(currentGroupId)
        }
        MqttManager.onMessage = prevMqttCallback
        currentGroupId = 0L
        // A recording in progress is discarded, not sent, and a voice being played stops.
        stopRecording(discard = true)
        stopVoice()
    }

    /**
     * Failures of the last-read save are ignored, so a network error never reaches the toast.
     */
    private fun updateLastReadTime(groupId: Long) {
        // leave() runs as the screen goes, just before the view model is cleared; NonCancellable
        // keeps that last save from being cancelled with viewModelScope.
        viewModelScope.launch(NonCancellable) {
            try {
                repo.updateLastRead(groupId)
            } catch (_: Exception) {}
        }
    }

    /**
     * On a failed response or an exception the previous group info stays in place.
     */
    fun loadGroupInfo(groupId: Long) {
        viewModelScope.launch {
            try {
                val resp = repo.groupInfo(groupId)
                if (resp.isSuccess && resp.data != null) _groupInfo.value = resp.data
            } catch (_: Exception) {}
        }
    }

    fun loadPinnedAnnouncement(groupId: Long) {
        viewModelScope.launch {
            try {
                val resp = repo.announcementPinned(groupId)
                if (resp.isSuccess && resp.data != null) {
                    // Only the first pinned announcement is shown; an empty list sets null and
                    // clears the bar.
                    _pinnedAnnouncement.value = resp.data.firstOrNull()
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Unlike a failure, a successful reply without data clears the pinned vote; failures and
     * exceptions keep the old one.
     */
    fun loadPinnedVote(groupId: Long) {
        viewModelScope.launch {
            try {
                val resp = repo.votePinned(groupId)
                if (resp.isSuccess && resp.data != null) {
                    _pinnedVote.value = resp.data
                } else if (resp.isSuccess) {
                    // data 为 null 表示当前没有置顶投票
                    _pinnedVote.value = null
                }
            } catch (_: Exception) {}
        }
    }

    fun loadMembers(groupId: Long) {
        viewModelScope.launch {
            try {
                val resp = repo.groupMembers(groupId)
                if (resp.isSuccess && resp.data != null) {
                    _members.value = resp.data.members
                    // The current user is found by matching SessionManager.userId against each
                    // member's userId.
                    val me = resp.data.members.firstOrNull { (it.userId == SessionManager.userId) }
                    _myRole.value = me?.role ?: 0
                }
            } catch (_: Exception) {}
        }
    }

    fun loadHistory(groupId: Long) {
        viewModelScope.launch {
            _loading.value = true
            try {
                // A cursor of 0 asks for the newest page. The result replaces the whole list, so
                // pages loaded earlier are dropped; messages sent or pushed while it loaded are
                // newer than the page and stay.
                val resp = repo.history(groupId, 0)
                if (resp.isSuccess && resp.data != null) {
                    val page = resp.data.messages.map { markMine(it) }
                    val newest = page.lastOrNull()?.msgId ?: 0L
                    // The page's last element is taken as its newest message. Example: a page of
                    // ids 101..120 with an old list of 90..125 gives 101..120 followed by
                    // 121..125. An empty page gives newest 0, so every old message with a positive
                    // id is kept.
                    _messages.update { old -> page + old.filter { it.msgId > newest } }
                    _hasMore.value = resp.data.hasMore
                }
            } catch (e: IOException) {
                // Network I/O failures get a fixed connection message; any other exception shows
                // its own message.
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Pages backward from the first message in the list; nothing happens with an empty list, when
     * the server reported no more pages, or while any loading is in progress.
     */
    fun loadMore() {
        val oldestMsgId = _messages.value.firstOrNull()?.msgId ?: return
        if (!_hasMore.value || _loading.value) return
        viewModelScope.launch {
            _loading.value = true
            try {
                val resp = repo.history(currentGroupId, oldestMsgId)
                if (resp.isSuccess && resp.data != null) {
                    val older = resp.data.messages.map { markMine(it) }
                    // Older messages are prepended as returned, without the duplicate check
                    // appendIfNotExist does; paging errors are silently ignored.
                    _messages.value = older + _messages.value
                    _hasMore.value = resp.data.hasMore
                }
            } catch (_: Exception) {} finally {
                _loading.value = false
            }
        }
    }

    /**
     * Blank text is dropped before any request. The reply is appended through appendIfNotExist, so
     * the same message arriving again by MQTT, before or after, is not shown twice.
     */
    fun sendText(content: String, mentionType: Int = 0, mentionUids: String = "", quoteMsgId: Long = 0) {
        if (content.isBlank()) return
        viewModelScope.launch {
            try {
                val resp = repo.sendMessage(
                    groupId = currentGroupId, 
                    content = content, 
                    msgType = 1,
                    mentionType = mentionType,
                    mentionUids = mentionUids,
                    quoteMsgId = quoteMsgId
                )
                if (resp.isSuccess && resp.data != null) {
                    appendIfNotExist(mapSendReply(resp.data))
                } else if (resp.code == 403) {
                    _toast.value = resp.message.ifBlank { "消息被拦截" }
                } else {
                    _toast.value = resp.message.ifBlank { "发送失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "网络错误：${e.message}"
            }
        }
    }

    fun sendImageUrl(url: String) {
        if (url.isBlank()) return
        viewModelScope.launch {
            try {
                // Positional arguments: the URL itself is the content, with type 2, no mention,
                // empty mention uids and no quote.
                val resp = repo.sendMessage(currentGroupId, url, 2, 0, "", 0)
                if (resp.isSuccess && resp.data != null) {
                    appendIfNotExist(mapSendReply(resp.data))
                } else {
                    _toast.value = resp.message.ifBlank { "发送失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "网络错误：${e.message}"
            }
        }
    }

    /**
     * Two steps under one loading flag: upload the file, then send its returned URL as the message
     * content. A failed upload stops before sending.
     */
    fun sendMedia(file: File, msgType: Int, durationSec: Int = 0) {
        viewModelScope.launch {
            _loading.value = true
            try {
                val uploadResp = repo.uploadMedia(file)
                if (uploadResp.isSuccess && uploadResp.data != null) {
                    val content = when (msgType) {
                        // Voice messages (type 3) carry their length after a bar, for example
                        // "url|7" for seven seconds; playVoice splits on that bar. A duration of 0
                        // sends the bare URL.
                        3 -> if (durationSec > 0) "${uploadResp.data.url}|$durationSec" else uploadResp.data.url
                        else -> uploadResp.data.url
                    }
                    val sendResp = repo.sendMessage(currentGroupId, content, msgType)
                    if (sendResp.isSuccess && sendResp.data != null) {
                        appendIfNotExist(mapSendReply(sendResp.data))
                    } else {
                        _toast.value = sendResp.message.ifBlank { "发送失败" }
                    }
                } else {
                    _toast.value = uploadResp.message.ifBlank { "上传失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "上传错误：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    // -------- 录音逻辑 --------
    private var recorder: MediaRecorder? = null
    /**
     * Set together with recorder in startRecording and cleared whenever the recorder is released.
     */
    private var recordingFile: File? = null
    /**
     * Wall-clock start time, used only to work out the whole seconds of a voice message.
     */
    private var recordingStartTime = 0L

    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording.asStateFlow()

    fun startRecording(context: Context) {
        // A second call while recording is ignored, so only one recorder and file exist at a time.
        if (_isRecording.value) return
        try {
            // Recordings go to an app-private audio folder, each named after the current time in
            // milliseconds.
            val recordDir = File(context.filesDir, "audio").apply { if (!exists()) mkdirs() }
            val file = File(recordDir, "voice_${System.currentTimeMillis()}.m4a")
            // The Context constructor exists from Android 12 (API 31); older versions use the
            // deprecated no-argument one.
            val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
            // Held at once, so that stopRecording releases a recorder whose prepare or start
            // throws, and deletes its file.
            recorder = mediaRecorder
            recordingFile = file
            mediaRecorder.apply {
                // MediaRecorder needs source, then output format, then encoder, then output file,
                // before prepare() and start(). The result is AAC at 64 kbit/s and 44.1 kHz in an
                // MPEG-4 (.m4a) file.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(64000)
                setAudioSamplingRate(44100)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            // Recording is set only after start() succeeds, so a failed start leaves _isRecording
            // false.
            recordingStartTime = System.currentTimeMillis()
            _isRecording.value = true
        } catch (e: Exception) {
            _toast.value = "无法开始录音：${e.message}"
            // Releases the half-set-up recorder and deletes its file, leaving the state as if
            // recording never began.
            stopRecording(discard = true)
        }
    }

    fun stopRecordingAndSend() {
        if (!_isRecording.value) return
        val file = recordingFile
        // Worked out before stopping and truncated to whole seconds: started at 10000 ms and
        // stopped at 12500 ms gives 2, and anything under 1000 ms gives 0.
        val duration = ((System.currentTimeMillis() - recordingStartTime) / 1000).toInt()
        try {
            // stop() throws when no valid audio was captured, for instance when called right after
            // start. The recorder is still released, the file deleted and nothing is sent.
            recorder?.stop()
        } catch (_: Exception) {
            recorder?.release()
            recorder = null
            recordingFile?.delete()
            recordingFile = null
            _isRecording.value = false
            return
        }
        recorder?.release()
        recorder = null
        _isRecording.value = false
        recordingFile = null
        // Sent only when the file exists, holds data and lasted at least one whole second;
        // sendMedia then uploads it as type 3 with that duration.
        if (file != null && file.exists() && file.length() > 0 && duration > 0) {
            sendMedia(file, 3, duration)
        }
    }

    /**
     * Does nothing when no recorder is held. Errors from stop and release are ignored, so the
     * state is always reset; both callers here pass discard = true, which also deletes the file.
     */
    private fun stopRecording(discard: Boolean) {
        if (recorder == null) return
        try { recorder?.stop() } catch (_: Exception) {}
        try { recorder?.release() } catch (_: Exception) {}
        recorder = null
        if (discard) recordingFile?.delete()
        recordingFile = null
        _isRecording.value = false
    }

    // -------- 语音播放状态管理 --------
    private var mediaPlayer: MediaPlayer? = null

    /** 标记语音消息已读 */
    fun markVoiceRead(messageId: Long) {
        // A failed read mark is ignored and nothing in the message list changes.
        viewModelScope.launch {
            try {
                repo.markMessageRead(messageId, currentGroupId)
            } catch (_: Exception) {}
        }
    }

    /** 播放语音消息 */
    fun playVoice(content: String) {
        // Takes the part before the first bar of "url|seconds"; if Constants.fullUrl gives null,
        // nothing plays and the current voice keeps playing.
        val url = content.split("|").firstOrNull() ?: return
        val fullUrl = Constants.fullUrl(url) ?: return
        // Stops and releases any earlier player first, so at most one voice plays at a time.
        stopVoice()
        try {
            val player = MediaPlayer()
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            player.setDataSource(fullUrl)
            // Preparation is asynchronous, so playback starts from this listener and not after
            // prepareAsync returns.
            player.setOnPreparedListener { it.start() }
            player.setOnCompletionListener {
                it.release()
                // The field is cleared only if it still points at this player, so a player that
                // finishes late cannot null out a newer one started by another playVoice call.
                if (mediaPlayer === it) mediaPlayer = null
            }
            player.setOnErrorListener { mp, _, _ ->
                mp.release()
                if (mediaPlayer === mp) mediaPlayer = null
                _toast.value = "语音播放失败"
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener for the same player.
                true
            }
            player.prepareAsync()
            mediaPlayer = player
        } catch (e: Exception) {
            _toast.value = "无法播放语音：${e.message}"
        }
    }

    /**
     * isPlaying or stop can throw when the player is in an error or unprepared state; the field is
     * cleared either way.
     */
    fun stopVoice() {
        try {
            mediaPlayer?.apply {
                if (isPlaying) stop()
                release()
            }
        } catch (_: Exception) {}
        mediaPlayer = null
    }

    fun recallMessage(messageId: Long, reason: String = "") {
        viewModelScope.launch {
            try {
                val resp = repo.recallMessage(messageId, currentGroupId, reason)
                if (resp.isSuccess) {
                    // Only the local copy is removed here; the system line naming who recalled it
                    // comes from the pushed message_recalled notice.
                    _messages.update { old -> old.filter { it.msgId != messageId } }
                    _toast.value = "已撤回"
                } else {
                    _toast.value = resp.message.ifBlank { "撤回失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "撤回错误：${e.message}"
            }
        }
    }

    fun pinMessage(messageId: Long) {
        viewModelScope.launch {
            try {
                val resp = repo.pinMessage(messageId, currentGroupId)
                if (resp.isSuccess) {
                    // Only the isPinned flag of the matching message changes; the pinned
                    // announcement and vote bars are not touched.
                    _messages.update { old ->
                        old.map { if (it.msgId == messageId) it.copy(isPinned = true) else it }
                    }
                    _toast.value = "已置顶"
                } else {
                    _toast.value = resp.message.ifBlank { "置顶失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "置顶错误：${e.message}"
            }
        }
    }

    fun unpinMessage(messageId: Long) {
        viewModelScope.launch {
            try {
                val resp = repo.unpinMessage(messageId, currentGroupId)
                if (resp.isSuccess) {
                    _messages.update { old ->
                        old.map { if (it.msgId == messageId) it.copy(isPinned = false) else it }
                    }
                    _toast.value = "已取消置顶"
                } else {
                    _toast.value = resp.message.ifBlank { "取消置顶失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "取消置顶错误：${e.message}"
            }
        }
    }

    fun deleteMessage(messageId: Long) {
        viewModelScope.launch {
            try {
                val resp = repo.deleteMessage(messageId, currentGroupId)
                if (resp.isSuccess) {
                    // On success the message is dropped from the local list, unlike a pushed
                    // message_deleted notice, which only shows a toast.
                    _messages.update { old -> old.filter { it.msgId != messageId } }
                    _toast.value = "已删除"
                } else {
                    _toast.value = resp.message.ifBlank { "删除失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "删除错误：${e.message}"
            }
        }
    }

    // -------- 发布群公告 --------
    fun publishAnnouncement(content: String) {
        // Blank content is rejected locally, without a request.
        if (content.isBlank()) {
            _toast.value = "公告内容不能为空"
            return
        }
        viewModelScope.launch {
            try {
                val resp = repo.publishAnnouncement(currentGroupId, content)
                if (resp.isSuccess) {
                    _toast.value = "公告已发布"
                    loadGroupInfo(currentGroupId)
                } else {
                    _toast.value = resp.message.ifBlank { "发布失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "发布错误：${e.message}"
            }
        }
    }

    // -------- 上传群Logo --------
    fun uploadGroupLogo(file: File) {
        viewModelScope.launch {
            _loading.value = true
            try {
                val resp = repo.updateGroupLogo(currentGroupId, file)
                // Success here also requires response data; a reply without data shows the server
                // message or the default upload failure text.
                if (resp.isSuccess && resp.data != null) {
                    _toast.value = "群Logo已更新"
                    loadGroupInfo(currentGroupId)
                } else {
                    _toast.value = resp.message.ifBlank { "上传失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "上传错误：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    // -------- 修改群名称 --------
    fun updateGroupName(newName: String) {
        viewModelScope.launch {
            _loading.value = true
            try {
                // The name is trimmed before sending; an empty name is not checked here.
                val resp = repo.updateGroupName(currentGroupId, newName.trim())
                if (resp.isSuccess && resp.data != null) {
                    _toast.value = "群名称已更新"
                    loadGroupInfo(currentGroupId) // 刷新群详情
                    loadHistory(currentGroupId)    // 刷新消息列表
                } else {
                    _toast.value = resp.message.ifBlank { "修改失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "修改错误：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    // -------- 退出群聊 --------
    fun leaveGroup(onSuccess: () -> Unit) {
        viewModelScope.launch {
            try {
                val resp = repo.leaveGroup(currentGroupId)
                if (resp.isSuccess) {
                    _toast.value = "已退出群聊"
                    // The callback runs only on success and after the toast is set; leave() is not
                    // called here.
                    onSuccess()
                } else {
                    _toast.value = resp.message.ifBlank { "退出失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "退出错误：${e.message}"
            }
        }
    }

    // -------- MQTT --------
    private fun subscribeMqtt(groupId: Long) {
        // The topic is per group and per user.
        val topic = "group/$groupId/user/${SessionManager.userId}"
        // Captured before the swap so leave() can restore whatever handler was active before this
        // screen.
        prevMqttCallback = MqttManager.onMessage
        // While the chat is open, payloads on this group's own topic are handled here, and those on
        // every other topic go on to the saved callback. leave() puts the saved callback back.
        MqttManager.onMessage = SubscribeMqttCallback(topic, this)
        MqttManager.subscribe(topic)
    }

    /**
     * Any payload with a "type" field is a notice: it is dispatched by type and never added as a
     * message, and unknown types are ignored. Other payloads must carry msg_id to be added.
     * Malformed JSON or fields of the wrong kind throw, and are swallowed.
     */
    internal fun handleMqttPayload(payload: String) {
        try {
            // Gson returns null for an empty payload, which is dropped here.
            val json = gson.fromJson(payload, com.google.gson.JsonObject::class.java) ?: return
            if (json.has("type")) {
                when (json.get("type")?.asString ?: return) {
                    "message_recalled" -> {
                        handleRecallNotice(json)
                    }
                    "message_read" -> {
                        handleReadNotice(json)
                    }
                    "member_join" -> {
                        val nickname = json.get("nickname")?.asString ?: ""
                        _toast.value = "$nickname 加入了群聊"
                    }
                    "member_leave" -> {
                        _toast.value = "有人退出了群聊"
                    }
                    "announcement" -> {
                        _toast.value = "群公告已更新"
                        // An announcement change refreshes both the group info and the pinned
                        // announcement bar.
                        loadGroupInfo(currentGroupId)
                        loadPinnedAnnouncement(currentGroupId)
                    }
                    "announcement_pinned", "announcement_unpinned" -> {
                        // 刷新置顶公告
                        loadPinnedAnnouncement(currentGroupId)
                    }

                    // ============= 投票 MQTT 实时推送 =============
                    "vote_created", "vote_pinned" -> {
                        // 新投票创建 / 置顶新投票 → 刷新置顶投票条
                        loadPinnedVote(currentGroupId)
                    }
                    "vote_closed" -> {
                        // 投票截止/被关闭 → 刷新置顶区
                        loadPinnedVote(currentGroupId)
                    }
                    "vote_unpinned" -> {
                        // 投票取消置顶 → 刷新置顶区
                        loadPinnedVote(currentGroupId)
                    }
                    "message_deleted" -> {
                        // Deleted, pinned and unpinned notices only show a toast; the local list
                        // is not changed for them.
                        _toast.value = "消息已被删除"
                    }
                    "message_pinned" -> {
                        _toast.value = "消息已被置顶"
                    }
                    "message_unpinned" -> {
                        _toast.value = "消息已取消置顶"
                    }
                }
                return
            }

            // Only checks that msg_id is present; a push without it is dropped.
            json.get("msg_id")?.asLong ?: return
            val msg = mapMqttJson(json)
            appendIfNotExist(msg)
        } catch (_: Exception) {}
    }

    /**
     * Removes the recalled message and adds a system line of type 99 built from the operator and
     * sender nicknames, with the reason in brackets when one is given.
     */
    private fun handleRecallNotice(json: com.google.gson.JsonObject) {
        val targetMsgId = json.get("msg_id")?.asLong ?: return
        val senderNick = json.get("sender_nickname")?.asString ?: ""
        val operatorNick = json.get("operator_nickname")?.asString ?: ""
        val reason = json.get("reason")?.asString ?: ""
        // Without a server id, the system line gets the negated current time in milliseconds as
        // its id.
        val sysId = json.get("sys_msg_id")?.asLong ?: -(System.currentTimeMillis())

        val sysText = if (reason.isBlank()) {
            "${operatorNick}撤回了${senderNick}的消息"
        } else {
            "${operatorNick}撤回了${senderNick}的消息（原因：$reason）"
        }

        // The system line takes the device's current time as its timestamp, so after the sort it
        // lands by arrival time, not by the recalled message's position.
        _messages.update { old ->
            val withoutTarget = old.filter { it.msgId != targetMsgId }
            val sysMsg = ChatMessage(
                msgId = sysId,
                groupId = currentGroupId,
                senderId = 0,
                senderNickname = "",
                senderAvatar = "",
                content = sysText,
                msgType = 99,
                sendTime = "",
                timestamp = System.currentTimeMillis(),
                isMine = false
            )
            (withoutTarget + sysMsg).sortedBy { it.timestamp }
        }
    }

    /**
     * Only applies to the current user's own messages, and adds the reader at most once. Example:
     * readUids [5] and reader 7 with no read_count gives [5, 7] and a count of 2; a repeat from
     * reader 7 keeps the list, and the count is still 2.
     */
    private fun handleReadNotice(json: com.google.gson.JsonObject) {
        val msgId = json.get("msg_id")?.asLong ?: return
        val readerId = json.get("reader_id")?.asLong ?: return
        val readCount = json.get("read_count")?.asInt

        _messages.update { old ->
            old.map { msg ->
                if (msg.msgId == msgId && msg.isMine) {
                    val newUids = msg.readUids.toMutableList()
                    if (readerId !in newUids) newUids.add(readerId)
                    msg.copy(
                        readUids = newUids,
                        readCount = readCount ?: newUids.size
                    )
                } else msg
            }
        }
    }

    /**
     * The sender fields of a send reply are replaced with the session's user, and the message is
     * marked as mine, so it renders as the user's own.
     */
    private fun mapSendReply(msg: ChatMessage): ChatMessage {
        val uid = SessionManager.userId
        return msg.copy(
            senderId = uid,
            senderNickname = SessionManager.nickname,
            senderAvatar = SessionManager.avatar,
            isMine = true
        )
    }

    /**
     * Missing fields fall back to 0, empty strings or type 1 text. The timestamp comes from
     * "time", and isMine compares uid with the session user.
     */
    private fun mapMqttJson(json: com.google.gson.JsonObject): ChatMessage {
        return ChatMessage(
            msgId = json.get("msg_id")?.asLong ?: 0,
            groupId = json.get("group_id")?.asLong ?: 0,
            senderId = json.get("uid")?.asLong ?: 0,
            senderNickname = json.get("nickname")?.asString ?: "",
            senderAvatar = json.get("avatar")?.asString ?: "",
            content = json.get("content")?.asString ?: "",
            msgType = json.get("msg_type")?.asInt ?: 1,
            mentionType = json.get("mention_type")?.asInt ?: 0,
            mentionUids = json.get("mention_uids")?.asString ?: "",
            mentionText = json.get("mention_text")?.asString ?: "",
            quoteMsgId = json.get("quote_msg_id")?.asLong ?: 0,
            quoteInfo = json.get("quote_info")?.takeIf { !it.isJsonNull }?.let {
                // A JSON null for quote_info gives no quote; any other value is parsed as a
                // QuoteInfo object.
                gson.fromJson(it, QuoteInfo::class.java)
            },
            readUids = json.get("read_uids")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { element ->
                if (element.isJsonNull) null else element.asLong
            } ?: emptyList(),
            readCount = json.get("read_count")?.asInt ?: 0,
            sendTime = json.get("send_time")?.asString ?: "",
            timestamp = json.get("time")?.asLong ?: 0,
            isMine = (json.get("uid")?.asLong ?: 0L) == SessionManager.userId
        )
    }

    /**
     * The msgId check keeps a message that arrives both as a send reply and as an MQTT push from
     * appearing twice. sortedBy is stable, so messages with equal timestamps keep their order.
     * Example: timestamps [10, 30] plus a new 20 gives [10, 20, 30].
     */
    private fun appendIfNotExist(msg: ChatMessage) {
        _messages.update { old ->
            if (old.any { it.msgId == msg.msgId }) old
            else (old + msg).sortedBy { it.timestamp }
        }
    }

    /**
     * For the user's own messages, the session nickname and avatar replace the stored ones unless
     * they are blank. Every other message gets isMine false.
     */
    private fun markMine(msg: ChatMessage): ChatMessage {
        return if (msg.senderId == SessionManager.userId) {
            msg.copy(
                senderNickname = SessionManager.nickname.ifBlank { msg.senderNickname },
                senderAvatar = SessionManager.avatar.ifBlank { msg.senderAvatar },
                isMine = true
            )
        } else {
            msg.copy(isMine = false)
        }
    }
}

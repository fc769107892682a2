// Stand-in for the app's backend server and MQTT broker: the in-memory state and the endpoints of
// the app's data/remote/ApiService.kt (paths relative to /api/), answered in its JSON names.
package com.soldadex.stubs

import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Serves every route from in-memory maps. init registers each handler through get or post, where
 * each {} in a pattern becomes a digit capture. call takes the first route whose method and regex
 * match the path and answers 404 when none does. It answers 401 when the token is unknown, unless
 * the route is open, passes the captured numbers on as ids, and wraps the handler's result, or a
 * Fail's code and message, in an envelope. Ids come from next(kind), one counter per kind starting
 * at 1. Deleted users, messages, announcements, votes, events and moments stay in their maps
 * behind a flag that lookups filter on. Group changes go out through push, one Broker topic per
 * member, and call is synchronized, so handlers run one at a time.
 */
fun now() = System.currentTimeMillis()

fun fmt(ms: Long): String = if (ms <= 0) "" else SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

/** Great-circle distance in metres. */
fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val a = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lng2 - lng1) / 2).pow(2)
    return 2 * 6_371_000 * asin(sqrt(a))
}

class User(val id: Long, val username: String, val password: String, var nickname: String, val phone: String) {
    var avatar = ""
    var signature = ""
    var lat = 0.0
    var lng = 0.0
    var lastOnline = now()
    var deleted = false
    val mqttToken = UUID.randomUUID().toString().replace("-", "")
}

class Group(val id: Long, var name: String, val lat: Double, val lng: Double, val radius: Int, val areaType: Int,
            val type: Int, val province: String, val city: String, val district: String) {
    var logo = ""
    var announcement = ""
    var announcementTime = 0L
    var lastActive = now()
    val created = now()
    var activity = 0
}

class Member(val gid: Long, val uid: Long) {
    var role = 0
    var active = true
    var joinTime = now()
    var leaveTime = 0L
    var lastRead = 0L
}

class Msg(val id: Long, val gid: Long, val uid: Long, val content: String, val type: Int, val mentionType: Int = 0,
          val mentionUids: String = "", val mentionText: String = "", val quoteId: Long = 0) {
    val time = now()
    val readers = LinkedHashSet<Long>()
    var pinned = false
    var gone = false
}

class Ann(val id: Long, val gid: Long, val uid: Long, var title: String, var content: String, var type: Int, var pinned: Boolean) {
    val created = now()
    var updated = created
    var deleted = false
}

class Vote(val id: Long, val gid: Long, val uid: Long, val title: String, val desc: String, val type: Int, val max: Int,
           val deadline: Long, val options: List<Pair<Long, String>>, var pinned: Boolean) {
    val created = now()
    var closed = false
    var deleted = false
    val ballots = LinkedHashMap<Long, List<Long>>()
    val open get() = !closed && (deadline == 0L || now() <= deadline)
}

class Event(val id: Long, val uid: Long, val title: String, val content: String, val type: Int, val level: Int,
            val lat: Double, val lng: Double, val gid: Long, val images: List<String>) {
    val created = now()
    val expire = created + 86_400_000
    var views = 0
    val likes = LinkedHashSet<Long>()
    var deleted = false
    val status get() = if (deleted) -1 else if (now() > expire) 0 else 1
}

class Moment(val id: Long, val uid: Long, val content: String, val images: List<String>, val tags: List<Long>) {
    val created = now()
    var deleted = false
    val reactions = HashMap<Long, Int>()
}

class Comment(val id: Long, val mid: Long, val uid: Long, val parent: Long, val replyTo: Long, val content: String) {
    val created = now()
}

class Tag(val id: Long, val name: String) {
    var views = 0
}

class Notice(val id: Long, val uid: Long, val type: Int, val title: String, val content: String, val extra: Map<String, Any>) {
    var read = false
    val created = now()
}

class Region(val id: String, val name: String, val level: Int, val code: String, val parent_id: String?, val lat: Double?, val lng: Double?)

class Official(val name: String, val district: String, val lat: Double, val lng: Double)

class DataFile(val regions: List<Region>, val official_groups: List<Official>)

/** Notice types this stand-in writes (SystemNotice.notice_type). */
object NoticeType {
    const val LEADER = 1
    const val FOLLOW = 2
    const val COMMENT = 3
    const val REPLY = 4
    const val RECALL = 5
}

class Api(private val media: File) {
    private val users = LinkedHashMap<Long, User>()
    private val tokens = HashMap<String, Long>()
    private val mqttTokens = ConcurrentHashMap<Long, String>()
    private val smsCodes = HashMap<String, Pair<String, Long>>()
    private val groups = LinkedHashMap<Long, Group>()
    private val members = mutableListOf<Member>()
    private val msgs = LinkedHashMap<Long, Msg>()
    private val anns = LinkedHashMap<Long, Ann>()
    private val votes = LinkedHashMap<Long, Vote>()
    private val events = LinkedHashMap<Long, Event>()
    private val moments = LinkedHashMap<Long, Moment>()
    private val comments = LinkedHashMap<Long, Comment>()
    private val tags = LinkedHashMap<Long, Tag>()
    private val notices = LinkedHashMap<Long, Notice>()
    private val reports = mutableListOf<Map<String, Any>>()
    private val follows = LinkedHashMap<Pair<Long, Long>, Long>()
    private val blocks = LinkedHashMap<Pair<Long, Long>, Long>()
    private val seq = HashMap<String, Long>()
    private val routes = mutableListOf<Route>()
    private val data = javaClass.getResourceAsStream("/regions.json")!!.reader(Charsets.UTF_8).use { gson.fromJson(it, DataFile::class.java) }
    private val regions = data.regions

    private fun next(kind: String) = seq.merge(kind, 1L, Long::plus)!!

    @Synchronized
    fun call(method: String, path: String, token: String, p: Map<String, String>, files: List<Upload>): Map<String, Any?> {
        val route = routes.firstOrNull { it.method == method && it.regex.matches(path) } ?: return envelope(404, "接口不存在", null)
        val uid = tokens[token]
        if (uid == null && !route.open) return envelope(401, "请先登录", null)
        uid?.let { users[it]?.lastOnline = now() }
        val ids = route.regex.matchEntire(path)!!.groupValues.drop(1).map { it.toLong() }
        return try {
            envelope(200, "success", route.handler(Req(p, files, ids, uid ?: 0, token)))
        } catch (f: Fail) {
            envelope(f.code, f.message ?: "", null)
        }
    }

    fun mqttAuth(user: String, password: String) = mqttTokens[user.toLongOrNull()] == password

    private fun get(pattern: String, open: Boolean = false, h: Req.() -> Any?) = route("GET", pattern, open, h)
    private fun post(pattern: String, open: Boolean = false, h: Req.() -> Any?) = route("POST", pattern, open, h)
    private fun route(method: String, pattern: String, open: Boolean, h: Req.() -> Any?) {
        routes += Route(method, Regex(pattern.replace("{}", "(\\d+)")), open, h)
    }

    // ---------- lookups and rules ----------

    private val Req.me get() = users[uid]!!
    private fun user(id: Long) = users[id]?.takeIf { !it.deleted } ?: fail("用户不存在", 404)
    private fun group(id: Long) = groups[id] ?: fail("群不存在", 404)
    private fun member(gid: Long, uid: Long) = members.firstOrNull { it.gid == gid && it.uid == uid && it.active }
    private fun active(gid: Long) = members.filter { it.gid == gid && it.active }
    private fun isAdmin(m: Member?) = m != null && (m.role == 1 || m.role == 2)
    private fun needMember(gid: Long, uid: Long) = member(group(gid).id, uid) ?: fail("你不是该群成员", 403)
    private fun needAdmin(gid: Long, uid: Long) = needMember(gid, uid).also { if (!isAdmin(it)) fail("仅社长或管理员可以操作", 403) }
    private fun blocked(a: Long, b: Long) = (a to b) in blocks || (b to a) in blocks
    private fun moment(id: Long) = moments[id]?.takeIf { !it.deleted } ?: fail("时刻不存在", 404)
    private fun Req.groupMsg() = msgs[id]?.takeIf { it.gid == l("group_id") && !it.gone } ?: fail("消息不存在", 404)
    private fun Req.ann() = anns[ids[1]]?.takeIf { it.gid == ids[0] && !it.deleted } ?: fail("公告不存在", 404)
    private fun Req.vote() = votes[ids[1]]?.takeIf { it.gid == ids[0] && !it.deleted } ?: fail("投票不存在", 404)
    private fun regionName(v: String) = regions.firstOrNull { it.id == v || it.code == v }?.name ?: v
    private fun level(g: Group) = min(10, 1 + g.activity / 100)
    private fun tagCount(t: Tag) = moments.values.count { !it.deleted && t.id in it.tags }

    private fun newUser(username: String, password: String, nickname: String, phone: String): User {
        val u = User(next("user"), username, password, nickname, phone)
        users[u.id] = u
        mqttTokens[u.id] = u.mqttToken
        return u
    }

    private fun login(u: User, isNew: Boolean): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        tokens[token] = u.id
        return mapOf("user_id" to u.id, "token" to token, "nickname" to u.nickname, "avatar" to u.avatar,
            "phone" to u.phone, "is_new" to isNew, "mqtt_token" to u.mqttToken)
    }

    private fun save(u: Upload): String {
        if (u.bytes.isEmpty()) fail("文件为空")
        val ext = u.name.substringAfterLast('.', "").filter { it.isLetterOrDigit() }.take(8)
        val name = "f${next("file")}" + if (ext.isEmpty()) "" else ".$ext"
        File(media, name).writeBytes(u.bytes)
        return "/media/$name"
    }

    private fun images(r: Req) = r.files.filter { it.field == "images" }.also { if (it.size > 9) fail("最多上传9张图片") }.map(::save)

    /** Publishes to each member's own topic, the one the app subscribes to. */
    private fun push(gid: Long, payload: Map<String, Any?>, to: Collection<Long> = active(gid).map { it.uid }) {
        val json = gson.toJson(payload)
        to.forEach { Broker.publish("group/$gid/user/$it", json) }
    }

    private fun notify(uid: Long, type: Int, title: String, content: String, extra: Map<String, Any>) {
        val id = next("notice")
        notices[id] = Notice(id, uid, type, title, content, extra)
    }

    /** Joining a community group that has no leader (e.g. a new one) makes the joiner its leader. */
    private fun join(g: Group, uid: Long): Member {
        member(g.id, uid)?.let { return it }
        val m = members.firstOrNull { it.gid == g.id && it.uid == uid } ?: Member(g.id, uid).also { members += it }
        m.role = if (g.type == 1 && active(g.id).none { it.role == 1 }) 1 else 0
        m.active = true
        if (m.role == 1) notify(uid, NoticeType.LEADER, "社长任命通知", "你已被任命为「${g.name}」的社长，请规范管理当前社区。", mapOf("group_id" to g.id))
        m.joinTime = now()
        m.leaveTime = 0
        m.lastRead = msgs.values.lastOrNull { it.gid == g.id }?.id ?: 0
        push(g.id, mapOf("type" to "member_join", "group_id" to g.id, "user_id" to uid, "nickname" to users[uid]!!.nickname),
            active(g.id).map { it.uid } - uid)
        return m
    }

    /** A leaving leader hands the group to its first admin, else its longest member. */
    private fun leave(m: Member) {
        m.active = false
        m.leaveTime = now()
        val g = groups[m.gid]!!
        if (m.role == 1) active(g.id).minWithOrNull(compareBy<Member>({ it.role != 2 }, { it.joinTime }))?.let {
            it.role = 1
            notify(it.uid, NoticeType.LEADER, "社长任命通知", "你已被任命为「${g.name}」的社长，请规范管理当前社区。", mapOf("group_id" to g.id))
        }
        push(g.id, mapOf("type" to "member_leave", "group_id" to g.id, "user_id" to m.uid))
    }

    private fun createGroup(lat: Double, lng: Double, radius: Int, areaType: Int, province: String, city: String, district: String): Group {
        val near = regions.filter { it.level == 3 && it.lat != null && it.lng != null }
            .minByOrNull { distance(lat, lng, it.lat!!, it.lng!!) }?.takeIf { distance(lat, lng, it.lat!!, it.lng!!) < 100_000 }
        val nearCity = near?.let { d -> regions.firstOrNull { it.id == d.parent_id } }
        val nearProvince = nearCity?.let { c -> regions.firstOrNull { it.id == c.parent_id } }
        val dist = regionName(district).ifEmpty { near?.name ?: "" }
        val cityName = regionName(city).ifEmpty { nearCity?.name ?: "" }
        val id = next("group")
        val base = "${dist.ifEmpty { cityName.ifEmpty { "附近" } }}信息共享社区"
        val name = if (groups.values.any { it.name == base }) "$base$id" else base
        return Group(id, name, lat, lng, radius, areaType, 1, regionName(province).ifEmpty { nearProvince?.name ?: "" }, cityName, dist)
            .also { groups[id] = it }
    }

    private fun postMsg(m: Msg): Msg {
        msgs[m.id] = m
        groups[m.gid]!!.apply { lastActive = m.time; activity++ }
        // A member who blocked the sender is not sent the message.
        push(m.gid, msgJson(m), active(m.gid).map { it.uid }.filter { (it to m.uid) !in blocks })
        return m
    }

    private fun parseDeadline(s: String): Long {
        if (s.isBlank()) return 0
        for (f in listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            val t = runCatching { SimpleDateFormat(f).apply { isLenient = false }.parse(s.trim()).time }.getOrNull() ?: continue
            return if (f == "yyyy-MM-dd") t + 86_399_000 else t
        }
        fail("截止时间格式不正确")
    }

    // ---------- JSON in the app's names ----------

    private fun page(r: Req, all: List<Any?>, sizeKey: String, def: Int): Map<String, Any?> {
        val page = r.i("page", 1).coerceAtLeast(1)
        val size = r.i(sizeKey, def).coerceIn(1, 100)
        val from = min(all.size, (page - 1) * size)
        val to = min(all.size, from + size)
        return mapOf("list" to all.subList(from, to), "total" to all.size, "page" to page, "size" to size, "has_more" to (to < all.size))
    }

    /** before_id paging over a newest-first list. */
    private fun momentPage(r: Req, all: List<Moment>): Map<String, Any?> {
        val before = r.l("before_id")
        val limit = r.i("limit", 20).coerceIn(1, 100)
        val rest = all.filter { before <= 0 || it.id < before }
        val items = rest.take(limit)
        return mapOf("list" to items.map { momentJson(it, r.uid) }, "has_more" to (rest.size > limit),
            "next_before_id" to (items.lastOrNull()?.id ?: 0L))
    }

    private fun userJson(u: User) = mapOf("user_id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar, "gender" to 0,
        "city" to "", "phone" to u.phone, "status" to 1, "signature" to u.signature, "username" to u.username,
        "mqtt_token" to u.mqttToken, "last_online_time" to fmt(u.lastOnline))

    private fun groupJson(g: Group, uid: Long): Map<String, Any?> {
        val m = members.firstOrNull { it.gid == g.id && it.uid == uid }
        val inGroup = m?.active == true
        val u = users[uid]?.takeIf { it.lat != 0.0 || it.lng != 0.0 }
        return mapOf("group_id" to g.id, "group_name" to g.name, "lat" to g.lat, "lng" to g.lng, "radius" to g.radius,
            "area_type" to g.areaType, "group_type" to g.type, "member_count" to active(g.id).size, "status" to 1,
            "mqtt_topic" to "group/${g.id}/user/$uid", "announcement" to g.announcement,
            "announcement_time" to fmt(g.announcementTime), "last_active_time" to fmt(g.lastActive), "create_time" to fmt(g.created),
            "province" to g.province, "city" to g.city, "district" to g.district, "logo" to g.logo, "level" to level(g),
            "activity_score" to g.activity, "in_group" to inGroup, "role" to (m?.role ?: 0), "member_status" to (if (inGroup) 1 else 0),
            "join_time" to fmt(m?.joinTime ?: 0), "leave_time" to fmt(m?.leaveTime ?: 0),
            "unread_count" to (if (inGroup) msgs.values.count { it.gid == g.id && it.id > m!!.lastRead && !it.gone && it.uid != uid && it.type != 99 } else 0),
            "distance" to u?.let { distance(it.lat, it.lng, g.lat, g.lng).roundToInt().toDouble() })
    }

    /** One shape for the HTTP ChatMessage, the search hit and the MQTT chat payload (which has no "type" key). */
    private fun msgJson(m: Msg): Map<String, Any?> {
        val u = users[m.uid]
        val q = msgs[m.quoteId]
        return mapOf("msg_id" to m.id, "group_id" to m.gid, "group_name" to (groups[m.gid]?.name ?: ""),
            "uid" to m.uid, "nickname" to (u?.nickname ?: ""), "avatar" to (u?.avatar ?: ""),
            "sender_id" to m.uid, "sender_nickname" to (u?.nickname ?: ""), "sender_avatar" to (u?.avatar ?: ""),
            "content" to m.content, "msg_type" to m.type, "is_pinned" to m.pinned, "mention_type" to m.mentionType,
            "mention_uids" to m.mentionUids, "mention_text" to m.mentionText, "quote_msg_id" to m.quoteId,
            "quote_info" to q?.let {
                mapOf("msg_id" to it.id, "content" to (if (it.gone) "原消息已撤回或删除" else it.content), "msg_type" to it.type,
                    "sender_id" to it.uid, "sender_nickname" to (users[it.uid]?.nickname ?: ""))
            },
            "read_uids" to m.readers.toList(), "read_count" to m.readers.size, "send_time" to fmt(m.time),
            "timestamp" to m.time, "time" to m.time)
    }

    private fun annJson(a: Ann) = mapOf("announcement_id" to a.id, "group_id" to a.gid, "publisher_id" to a.uid,
        "publisher_nickname" to (users[a.uid]?.nickname ?: ""), "title" to a.title, "content" to a.content,
        "announcement_type" to a.type, "is_pinned" to a.pinned, "create_time" to fmt(a.created), "update_time" to fmt(a.updated))

    private fun voteOptions(v: Vote, uid: Long): List<Map<String, Any?>> {
        val mine = v.ballots[uid] ?: emptyList()
        return v.options.map { (id, text) ->
            val n = v.ballots.values.count { id in it }
            mapOf("option_id" to id, "content" to text, "vote_count" to n,
                "percent" to (if (v.ballots.isEmpty()) 0 else (n * 100.0 / v.ballots.size).roundToInt()), "voted_by_me" to (id in mine))
        }
    }

    private fun voteJson(v: Vote, uid: Long): Map<String, Any?> {
        val u = users[v.uid]
        return mapOf("vote_id" to v.id, "group_id" to v.gid, "creator_id" to v.uid, "creator_nickname" to (u?.nickname ?: ""),
            "creator_avatar" to (u?.avatar ?: ""), "title" to v.title, "description" to v.desc, "vote_type" to v.type,
            "max_choices" to v.max, "deadline" to fmt(v.deadline), "total_voters" to v.ballots.size, "status" to (if (v.open) 1 else 0),
            "has_voted" to (uid in v.ballots), "is_pinned" to v.pinned, "options" to voteOptions(v, uid), "create_time" to fmt(v.created))
    }

    private fun eventJson(e: Event, uid: Long, lat: Double, lng: Double) = mapOf("event_id" to e.id, "publisher_id" to e.uid,
        "publisher_nickname" to (users[e.uid]?.nickname ?: ""), "title" to e.title, "content" to e.content, "event_type" to e.type,
        "level" to e.level, "lat" to e.lat, "lng" to e.lng,
        "distance" to (if (lat == 0.0 && lng == 0.0) 0 else distance(lat, lng, e.lat, e.lng).roundToInt()),
        "group_id" to e.gid, "images" to e.images, "view_count" to e.views, "like_count" to e.likes.size, "has_liked" to (uid in e.likes),
        "status" to e.status, "expire_time" to fmt(e.expire), "create_time" to fmt(e.created))

    private fun momentJson(m: Moment, uid: Long): Map<String, Any?> {
        val u = users[m.uid]
        return mapOf("moment_id" to m.id, "user_id" to m.uid, "nickname" to (u?.nickname ?: ""), "avatar" to (u?.avatar ?: ""),
            "signature" to (u?.signature ?: ""), "content" to m.content, "images" to m.images,
            "moment_type" to (if (m.images.isEmpty()) 1 else 2), "like_count" to m.reactions.values.count { it == 1 },
            "dislike_count" to m.reactions.values.count { it == 2 }, "comment_count" to comments.values.count { it.mid == m.id },
            "create_time" to fmt(m.created), "my_reaction" to (m.reactions[uid] ?: 0), "tags" to m.tags.mapNotNull { tags[it]?.name })
    }

    private fun commentJson(c: Comment): Map<String, Any?> {
        val u = users[c.uid]
        val replies = comments.values.filter { it.parent == c.id }
        return mapOf("comment_id" to c.id, "moment_id" to c.mid, "user_id" to c.uid, "nickname" to (u?.nickname ?: ""),
            "avatar" to (u?.avatar ?: ""), "parent_id" to c.parent, "reply_to_uid" to c.replyTo,
            "reply_to_nickname" to (users[c.replyTo]?.nickname ?: ""), "content" to c.content, "like_count" to 0,
            "create_time" to fmt(c.created), "replies" to replies.map(::commentJson), "reply_count" to replies.size)
    }

    private fun tagJson(t: Tag) = tagCount(t).let { n ->
        mapOf("tag_id" to t.id, "name" to t.name, "description" to "", "cover" to "", "moment_count" to n,
            "view_count" to t.views, "is_hot" to (n >= 3))
    }

    private fun followUser(id: Long, time: Long) = users[id]!!.let {
        mapOf("user_id" to it.id, "nickname" to it.nickname, "avatar" to it.avatar, "signature" to it.signature, "follow_time" to fmt(time))
    }

    private fun followCounts(uid: Long) = mapOf(
        "following_count" to follows.keys.count { it.first == uid && users[it.second]?.deleted == false },
        "follower_count" to follows.keys.count { it.second == uid && users[it.first]?.deleted == false })

    private fun visibleMoments(uid: Long) =
        moments.values.filter { !it.deleted && users[it.uid]?.deleted == false && !blocked(uid, it.uid) }.reversed()

    init {
        for (o in data.official_groups) {
            val d = regions.first { it.id == o.district }
            val c = regions.first { it.id == d.parent_id }
            val id = next("group")
            groups[id] = Group(id, o.name, o.lat, o.lng, 5000, 0, 2, regions.first { it.id == c.parent_id }.name, c.name, d.name)
        }

        // ---------- accounts ----------
        post("register/", open = true) {
            val name = s("username")
            val pw = p["password"] ?: ""
            if (name.isEmpty() || pw.isEmpty()) fail("请输入账号和密码")
            if (pw.length < 6) fail("密码至少6位")
            if (users.values.any { !it.deleted && it.username == name }) fail("用户名已存在")
            login(newUser(name, pw, s("nickname").ifEmpty { name }, ""), true)
        }
        post("account_login/", open = true) {
            val u = users.values.firstOrNull { !it.deleted && it.username.isNotEmpty() && it.username == s("username") }
            if (u == null || u.password != (p["password"] ?: "")) fail("用户名或密码不正确")
            login(u, false)
        }
        post("sms_code/", open = true) {
            val phone = s("phone")
            if (!phone.matches(Regex("1\\d{10}"))) fail("请输入正确的11位手机号")
            val code = (100000..999999).random().toString()
            smsCodes[phone] = code to now()
            println("SMS $phone $code")
            System.out.flush()
            null
        }
        post("phone_login/", open = true) {
            val phone = s("phone")
            val sent = smsCodes[phone]
            if (sent == null || sent.first != s("code") || now() - sent.second > 300_000) fail("验证码错误或已过期")
            smsCodes.remove(phone)
            val u = users.values.firstOrNull { !it.deleted && it.phone == phone }
            u?.let { login(it, false) } ?: login(newUser("", "", s("nickname").ifEmpty { "用户" + phone.takeLast(4) }, phone), true)
        }
        post("logout/") { tokens.remove(token); null }
        get("user/") { userJson(me) }
        post("profile/") {
            val nick = p["nickname"]?.trim()
            val sig = p["signature"]?.trim()
            if (nick != null && nick.isEmpty()) fail("昵称不能为空")
            if (nick != null && nick.length > 20) fail("昵称最多20个字")
            if (sig != null && sig.length > 100) fail("个性签名最多100个字")
            val u = me
            nick?.let { u.nickname = it }
            sig?.let { u.signature = it }
            files.firstOrNull { it.field == "avatar" }?.let { u.avatar = save(it) }
            mapOf("user_id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar, "signature" to u.signature,
                "phone" to u.phone, "mqtt_token" to u.mqttToken)
        }
        post("upload/") {
            val url = save(files.firstOrNull() ?: fail("请选择要上传的文件"))
            mapOf("url" to url, "object_name" to url.substringAfterLast('/'))
        }
        post("user/delete_account/") {
            val u = me
            u.deleted = true
            mqttTokens.remove(u.id)
            tokens.values.removeAll { it == u.id }
            members.filter { it.uid == u.id && it.active }.forEach(::leave)
            Broker.kick(u.id)
            null
        }

        // ---------- location and groups ----------
        post("location/") {
            me.lat = d("lat") ?: fail("定位信息无效")
            me.lng = d("lng") ?: fail("定位信息无效")
            mapOf("lat" to me.lat, "lng" to me.lng)
        }
        post("auto_match/") {
            val lat = d("lat") ?: 0.0
            val lng = d("lng") ?: 0.0
            if (lat == 0.0 && lng == 0.0) fail("定位信息无效，请开启定位后重试")
            me.lat = lat
            me.lng = lng
            val near = groups.values.filter { it.type == 1 }.map { it to distance(lat, lng, it.lat, it.lng) }
                .filter { (g, d) -> d <= g.radius }.minByOrNull { it.second }?.first
            val g = near ?: createGroup(lat, lng, i("radius").takeIf { it > 0 } ?: 3000, i("area_type"), s("province"), s("city"), s("district"))
            join(g, uid)
            mapOf("group_id" to g.id, "group_name" to g.name, "mqtt_topic" to "group/${g.id}/user/$uid", "is_new" to (near == null),
                "member_count" to active(g.id).size)
        }
        get("group/current/") {
            val lat = d("lat") ?: 0.0
            val lng = d("lng") ?: 0.0
            if (lat != 0.0 || lng != 0.0) { me.lat = lat; me.lng = lng }
            val mine = members.filter { it.uid == uid && it.active }.mapNotNull { groups[it.gid] }.filter { it.type == 1 }
            val g = if (me.lat == 0.0 && me.lng == 0.0) mine.maxByOrNull { member(it.id, uid)!!.joinTime }
            else mine.map { it to distance(me.lat, me.lng, it.lat, it.lng) }.filter { (g, d) -> d <= g.radius }.minByOrNull { it.second }?.first
            g?.let { groupJson(it, uid) }
        }
        get("group/search/") {
            val kw = s("keyword")
            val type = i("group_type")
            fun match(v: String, actual: String) = v.isEmpty() || regionName(v) == actual
            page(this, groups.values.filter {
                (type == 0 || it.type == type) && (kw.isEmpty() || it.name.contains(kw, true) || it.announcement.contains(kw, true)) &&
                    match(s("province"), it.province) && match(s("city"), it.city) && match(s("district"), it.district)
            }.sortedByDescending { it.lastActive }.map { groupJson(it, uid) }, "size", 20)
        }
        get("my_groups/") {
            val list = members.filter { it.uid == uid && it.active }.mapNotNull { groups[it.gid] }
                .sortedByDescending { it.lastActive }.map { groupJson(it, uid) }
            mapOf("list" to list, "count" to list.size)
        }
        get("group/{}/") { groupJson(group(id), uid) }
        get("group/{}/members/") {
            group(id)
            val list = active(id).sortedWith(compareBy<Member>({ if (it.role == 1) 0 else if (it.role == 2) 1 else 2 }, { it.joinTime })).map { m ->
                val u = users[m.uid]!!
                mapOf("user_id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar, "gender" to 0, "role" to m.role, "join_time" to fmt(m.joinTime))
            }
            mapOf("members" to list, "count" to list.size)
        }
        get("group/{}/level/") {
            val g = group(id)
            mapOf("group_id" to g.id, "level" to level(g), "activity_score" to g.activity,
                "next_level_score" to level(g) * 100, "member_count" to active(g.id).size)
        }
        post("group/{}/leave/") { leave(needMember(id, uid)); null }
        post("group/{}/announcement/") {
            val g = group(id)
            needAdmin(id, uid)
            g.announcement = s("content").ifEmpty { fail("公告内容不能为空") }
            g.announcementTime = now()
            push(id, mapOf("type" to "announcement", "group_id" to id, "content" to g.announcement))
            null
        }
        post("group/{}/read/") {
            val m = needMember(id, uid)
            m.lastRead = maxOf(m.lastRead, msgs.values.lastOrNull { it.gid == id }?.id ?: 0)
            mapOf("ok" to true)
        }
        post("group/{}/logo/") {
            val g = group(id)
            needAdmin(id, uid)
            g.logo = save(files.firstOrNull { it.field == "logo" } ?: fail("请选择图片"))
            mapOf("group_id" to g.id, "logo" to g.logo)
        }
        post("group/{}/name/") {
            val g = group(id)
            needAdmin(id, uid)
            val name = s("group_name")
            if (name.isEmpty()) fail("群名称不能为空")
            if (name.length > 50) fail("群名称最多50个字")
            g.name = name
            postMsg(Msg(next("msg"), id, uid, "群名称已修改为「$name」", 1, 1, "", "@所有人 "))
            mapOf("group_name" to name)
        }
        get("history_groups/") {
            page(this, members.filter { it.uid == uid && !it.active }.sortedByDescending { it.leaveTime }
                .mapNotNull { groups[it.gid] }.map { groupJson(it, uid) }, "size", 20)
        }
        get("region/tree/", open = true) {
            val level = i("level", 3)
            mapOf("list" to regions.filter { it.level <= level }.map {
                mapOf("id" to it.id, "name" to it.name, "level" to it.level, "code" to it.code, "parent_id" to it.parent_id)
            })
        }
        get("official/search/") {
            val kw = s("keyword")
            page(this, groups.values.filter { it.type == 2 && (kw.isEmpty() || it.name.contains(kw, true)) }.map { groupJson(it, uid) }, "size", 20)
        }
        get("official/nearby/") {
            val lat = d("lat") ?: fail("缺少定位信息")
            val lng = d("lng") ?: fail("缺少定位信息")
            page(this, groups.values.filter { it.type == 2 }.sortedBy { distance(lat, lng, it.lat, it.lng) }.map {
                groupJson(it, uid) + ("distance" to distance(lat, lng, it.lat, it.lng).roundToInt().toDouble())
            }, "size", 20)
        }
        post("official/{}/join/") {
            val g = group(id)
            join(g, uid)
            groupJson(g, uid)
        }

        // ---------- messages ----------
        get("message/history/") {
            val gid = group(l("group_id")).id
            val before = l("before_id")
            val limit = i("limit", 20).coerceIn(1, 100)
            // The messages of someone this user blocked are left out.
            val all = msgs.values.filter { it.gid == gid && !it.gone && (uid to it.uid) !in blocks && (before <= 0 || it.id < before) }
            mapOf("messages" to all.takeLast(limit).map(::msgJson), "has_more" to (all.size > limit))
        }
        get("message/search/") {
            val kw = s("keyword").ifEmpty { fail("请输入搜索关键词") }
            val gid = l("group_id")
            val mine = members.filter { it.uid == uid && it.active && (gid == 0L || it.gid == gid) }.map { it.gid }.toSet()
            page(this, msgs.values.filter { it.gid in mine && !it.gone && it.type == 1 && it.content.contains(kw, true) }
                .reversed().map(::msgJson), "size", 20)
        }
        post("message/send/") {
            val gid = l("group_id")
            val m = needMember(gid, uid)
            val content = s("content")
            val type = i("msg_type", 1)
            val mention = i("mention_type").takeIf { it in 1..2 } ?: 0
            val quote = l("quote_msg_id")
            if (content.isEmpty()) fail("消息内容不能为空")
            if (content.length > 2000) fail("消息内容过长")
            if (type !in 1..4) fail("不支持的消息类型")
            if (type == 3 && content.substringBefore('|').isBlank()) fail("语音地址无效")
            if (mention == 1 && !isAdmin(m)) fail("仅社长或管理员可以@所有人", 403)
            val uids = if (mention == 2) s("mention_uids").split(',').mapNotNull { it.trim().toLongOrNull() }.distinct()
                .filter { member(gid, it) != null } else emptyList()
            if (mention == 2 && uids.isEmpty()) fail("被@的成员不在群内")
            if (quote > 0 && msgs[quote]?.takeIf { it.gid == gid && !it.gone } == null) fail("引用的消息不存在")
            val text = if (mention == 1) "@所有人 " else uids.joinToString(" ") { "@${users[it]!!.nickname} " }
            msgJson(postMsg(Msg(next("msg"), gid, uid, content, type, mention, uids.joinToString(","), text, quote)))
        }
        post("message/{}/recall/") {
            val msg = groupMsg()
            val admin = isAdmin(needMember(msg.gid, uid))
            if (msg.type == 99) fail("系统消息不能撤回")
            if (!admin && msg.uid != uid) fail("只能撤回自己的消息", 403)
            if (!admin && now() - msg.time > 120_000) fail("消息发送已超过2分钟，无法撤回")
            msg.gone = true
            msg.pinned = false
            val sender = users[msg.uid]?.nickname ?: ""
            val reason = s("reason")
            val sys = Msg(next("msg"), msg.gid, 0, "${me.nickname}撤回了${sender}的消息" + if (reason.isEmpty()) "" else "（原因：$reason）", 99)
            msgs[sys.id] = sys
            push(msg.gid, mapOf("type" to "message_recalled", "group_id" to msg.gid, "msg_id" to msg.id, "sender_nickname" to sender,
                "operator_nickname" to me.nickname, "reason" to reason, "sys_msg_id" to sys.id))
            if (msg.uid != uid) notify(msg.uid, NoticeType.RECALL, "消息被撤回", "你在「${groups[msg.gid]!!.name}」的一条消息被管理员撤回" +
                if (reason.isEmpty()) "" else "，原因：$reason", mapOf("group_id" to msg.gid, "msg_id" to msg.id))
            null
        }
        post("message/{}/read/") {
            val msg = groupMsg()
            needMember(msg.gid, uid)
            if (msg.uid != uid && msg.type != 99 && msg.readers.add(uid)) push(msg.gid, mapOf("type" to "message_read", "group_id" to msg.gid,
                "msg_id" to msg.id, "reader_id" to uid, "read_count" to msg.readers.size), listOf(msg.uid))
            mapOf("msg_id" to msg.id, "read_count" to msg.readers.size)
        }
        post("message/{}/delete/") {
            val msg = groupMsg()
            needAdmin(msg.gid, uid)
            msg.gone = true
            msg.pinned = false
            push(msg.gid, mapOf("type" to "message_deleted", "group_id" to msg.gid, "msg_id" to msg.id))
            null
        }
        for (pin in listOf(true, false)) post(if (pin) "message/{}/pin/" else "message/{}/unpin/") {
            val msg = groupMsg()
            needAdmin(msg.gid, uid)
            if (msg.type == 99) fail("系统消息不能置顶")
            msg.pinned = pin
            push(msg.gid, mapOf("type" to if (pin) "message_pinned" else "message_unpinned", "group_id" to msg.gid, "msg_id" to msg.id))
            null
        }
        get("message/pinned/") {
            val gid = group(l("group_id")).id
            mapOf("messages" to msgs.values.filter { it.gid == gid && it.pinned && !it.gone }.reversed().map(::msgJson))
        }

        // ---------- announcements ----------
        get("group/{}/announcements/") {
            group(id)
            page(this, anns.values.filter { it.gid == id && !it.deleted }
                .sortedWith(compareByDescending<Ann> { it.pinned }.thenByDescending { it.id }).map(::annJson), "page_size", 20)
        }
        get("group/{}/announcement/{}/") { annJson(ann()) }
        get("group/{}/announcements/pinned/") {
            group(id)
            anns.values.filter { it.gid == id && !it.deleted && it.pinned }.sortedByDescending { it.updated }.map(::annJson)
        }
        post("group/{}/announcement/create/") {
            needAdmin(id, uid)
            if (s("title").isEmpty() || s("content").isEmpty()) fail("标题和内容不能为空")
            val a = Ann(next("announcement"), id, uid, s("title"), s("content"), i("announcement_type", 1).takeIf { it in 1..4 } ?: 1, b("is_pinned"))
            anns[a.id] = a
            push(id, mapOf("type" to "announcement", "group_id" to id, "announcement_id" to a.id, "title" to a.title))
            annJson(a)
        }
        post("group/{}/announcement/{}/update/") {
            val a = ann()
            needAdmin(a.gid, uid)
            if (s("title").isEmpty() || s("content").isEmpty()) fail("标题和内容不能为空")
            a.title = s("title")
            a.content = s("content")
            a.type = i("announcement_type", 1).takeIf { it in 1..4 } ?: 1
            a.pinned = b("is_pinned")
            a.updated = now()
            push(a.gid, mapOf("type" to "announcement", "group_id" to a.gid, "announcement_id" to a.id, "title" to a.title))
            annJson(a)
        }
        post("group/{}/announcement/{}/delete/") {
            val a = ann()
            needAdmin(a.gid, uid)
            a.deleted = true
            if (a.pinned) push(a.gid, mapOf("type" to "announcement_unpinned", "group_id" to a.gid, "announcement_id" to a.id))
            null
        }
        post("group/{}/announcement/{}/pin/") {
            val a = ann()
            needAdmin(a.gid, uid)
            a.pinned = b("is_pinned")
            a.updated = now()
            push(a.gid, mapOf("type" to if (a.pinned) "announcement_pinned" else "announcement_unpinned", "group_id" to a.gid, "announcement_id" to a.id))
            null
        }

        // ---------- votes ----------
        get("group/{}/votes/") {
            group(id)
            page(this, votes.values.filter { it.gid == id && !it.deleted }
                .sortedWith(compareByDescending<Vote> { it.pinned }.thenByDescending { it.id }).map { voteJson(it, uid) }, "page_size", 20)
        }
        get("group/{}/vote/{}/") { voteJson(vote(), uid) }
        get("group/{}/vote/pinned/") {
            group(id)
            votes.values.lastOrNull { it.gid == id && !it.deleted && it.pinned && it.open }?.let { voteJson(it, uid) }
        }
        post("group/{}/vote/create/") {
            val m = needMember(id, uid)
            val title = s("title").ifEmpty { fail("请填写投票标题") }
            val options = runCatching { JsonParser.parseString(s("options")).asJsonArray.map { it.asString.trim() } }.getOrNull() ?: fail("选项格式不正确")
            if (options.size < 2) fail("至少需要两个选项")
            if (options.size > 20) fail("最多20个选项")
            if (options.any { it.isEmpty() }) fail("选项内容不能为空")
            val type = i("vote_type", 1)
            if (type !in 1..3) fail("投票类型无效")
            val max = if (type == 2) i("max_choices", 2).also { if (it < 1) fail("最多可选项数无效") }.coerceAtMost(options.size) else 1
            val deadline = parseDeadline(s("deadline"))
            if (deadline in 1 until now()) fail("截止时间不能早于当前时间")
            val pin = b("is_pinned")
            if (pin && !isAdmin(m)) fail("仅社长或管理员可以置顶投票", 403)
            if (pin) votes.values.filter { it.gid == id }.forEach { it.pinned = false }
            val v = Vote(next("vote"), id, uid, title, s("description"), type, max, deadline, options.map { next("option") to it }, pin)
            votes[v.id] = v
            push(id, mapOf("type" to "vote_created", "group_id" to id, "vote_id" to v.id, "title" to v.title))
            voteJson(v, uid)
        }
        post("group/{}/vote/{}/cast/") {
            val v = vote()
            needMember(v.gid, uid)
            if (!v.open) fail("投票已结束")
            if (uid in v.ballots) fail("你已经投过票了")
            val chosen = Regex("\\d+").findAll(s("option_ids")).map { it.value.toLong() }.toList()
            if (chosen.isEmpty()) fail("请选择投票选项")
            if (chosen.distinct().size != chosen.size || chosen.any { c -> v.options.none { it.first == c } }) fail("投票选项无效")
            if (chosen.size > v.max) fail(if (v.max == 1) "只能选择一项" else "最多可选${v.max}项")
            v.ballots[uid] = chosen
            mapOf("vote_id" to v.id, "total_voters" to v.ballots.size, "options" to voteOptions(v, uid))
        }
        post("group/{}/vote/{}/close/") {
            val v = vote()
            if (v.uid != uid && !isAdmin(needMember(v.gid, uid))) fail("只有发起人或管理员可以关闭投票", 403)
            if (!v.open) fail("投票已结束")
            v.closed = true
            push(v.gid, mapOf("type" to "vote_closed", "group_id" to v.gid, "vote_id" to v.id))
            voteJson(v, uid)
        }
        post("group/{}/vote/{}/delete/") {
            val v = vote()
            if (v.uid != uid && !isAdmin(needMember(v.gid, uid))) fail("只有发起人或管理员可以删除投票", 403)
            v.deleted = true
            if (v.pinned) push(v.gid, mapOf("type" to "vote_unpinned", "group_id" to v.gid, "vote_id" to v.id))
            null
        }
        post("group/{}/vote/{}/pin/") {
            val v = vote()
            needAdmin(v.gid, uid)
            val pin = b("is_pinned")
            if (pin && !v.open) fail("投票已结束，无法置顶")
            if (pin) votes.values.filter { it.gid == v.gid }.forEach { it.pinned = false }
            v.pinned = pin
            push(v.gid, mapOf("type" to if (pin) "vote_pinned" else "vote_unpinned", "group_id" to v.gid, "vote_id" to v.id))
            null
        }

        // ---------- events ----------
        post("event/publish/") {
            val content = s("content")
            val images = images(this)
            if (content.isEmpty() && images.isEmpty()) fail("内容或图片至少一项")
            val lat = d("lat") ?: fail("缺少定位信息")
            val lng = d("lng") ?: fail("缺少定位信息")
            val type = i("event_type", 99)
            if (type !in 1..6 && type != 99) fail("事件类型无效")
            val level = i("level", 1)
            if (level !in 1..3) fail("事件等级无效")
            val gid = l("group_id")
            if (gid > 0) group(gid)
            val e = Event(next("event"), uid, s("title"), content, type, level, lat, lng, gid, images)
            events[e.id] = e
            eventJson(e, uid, lat, lng)
        }
        get("event/nearby/") {
            val lat = d("lat") ?: fail("缺少定位信息")
            val lng = d("lng") ?: fail("缺少定位信息")
            val radius = i("radius", 3000).coerceIn(1, 50_000)
            page(this, events.values.filter { it.status == 1 && !blocked(uid, it.uid) }.map { it to distance(lat, lng, it.lat, it.lng) }
                .filter { it.second <= radius }.sortedBy { it.second }.map { eventJson(it.first, uid, lat, lng) }, "page_size", 20)
        }
        get("event/my/") {
            page(this, events.values.filter { it.uid == uid && !it.deleted }.reversed().map { eventJson(it, uid, me.lat, me.lng) }, "page_size", 20)
        }
        get("event/{}/") {
            val e = events[id] ?: fail("事件不存在", 404)
            e.views++
            eventJson(e, uid, me.lat, me.lng)
        }
        post("event/{}/delete/") {
            val e = events[id]?.takeIf { !it.deleted } ?: fail("事件不存在", 404)
            if (e.uid != uid) fail("只能删除自己发布的事件", 403)
            e.deleted = true
            null
        }
        post("event/{}/like/") {
            val e = events[id]?.takeIf { !it.deleted } ?: fail("事件不存在", 404)
            if (!e.likes.add(uid)) e.likes.remove(uid)
            mapOf("event_id" to e.id, "has_liked" to (uid in e.likes), "like_count" to e.likes.size)
        }

        // ---------- moments, follows, tags ----------
        get("moment/list/") { momentPage(this, visibleMoments(uid)) }
        get("moment/my/") { momentPage(this, visibleMoments(uid).filter { it.uid == uid }) }
        get("moment/following/") { momentPage(this, visibleMoments(uid).filter { (uid to it.uid) in follows }) }
        post("moment/publish/") {
            val content = s("content")
            val imgs = images(this)
            if (content.isEmpty() && imgs.isEmpty()) fail("内容不能为空")
            if (content.length > 2000) fail("内容最多2000字")
            val tagIds = Regex("#([^#\\s]{1,20})#?").findAll(content).map { it.groupValues[1] }.distinct().map { n ->
                (tags.values.firstOrNull { it.name == n } ?: Tag(next("tag"), n).also { tags[it.id] = it }).id
            }.toList()
            val m = Moment(next("moment"), uid, content, imgs, tagIds)
            moments[m.id] = m
            momentJson(m, uid)
        }
        post("moment/delete/") {
            val m = moment(l("moment_id"))
            if (m.uid != uid) fail("只能删除自己的时刻", 403)
            m.deleted = true
            null
        }
        post("moment/{}/react/") {
            val m = moment(id)
            val t = i("reaction_type")
            if (t !in 0..2) fail("无效的操作")
            if (t == 0 || m.reactions[uid] == t) m.reactions.remove(uid) else m.reactions[uid] = t
            mapOf("moment_id" to m.id, "reaction_type" to (m.reactions[uid] ?: 0),
                "like_count" to m.reactions.values.count { it == 1 }, "dislike_count" to m.reactions.values.count { it == 2 })
        }
        post("moment/{}/comment/") {
            val m = moment(id)
            val text = s("content").ifEmpty { fail("评论内容不能为空") }
            if (text.length > 500) fail("评论最多500字")
            val parent = l("parent_id").takeIf { it > 0 }?.let { pid -> comments[pid]?.takeIf { it.mid == m.id } ?: fail("评论不存在", 404) }
            val top = parent?.let { if (it.parent > 0) it.parent else it.id } ?: 0L
            val replyTo = if (parent == null) 0L else l("reply_to_uid").takeIf { it > 0 }?.let { user(it).id } ?: parent.uid
            val c = Comment(next("comment"), m.id, uid, top, replyTo, text)
            comments[c.id] = c
            if (m.uid != uid) notify(m.uid, NoticeType.COMMENT, "新评论", "${me.nickname} 评论了你的时刻：$text",
                mapOf("moment_id" to m.id, "comment_id" to c.id))
            if (replyTo > 0 && replyTo != uid && replyTo != m.uid) notify(replyTo, NoticeType.REPLY, "新回复",
                "${me.nickname} 回复了你：$text", mapOf("moment_id" to m.id, "comment_id" to c.id))
            commentJson(c)
        }
        get("moment/{}/comments/") {
            val m = moment(id)
            page(this, comments.values.filter { it.mid == m.id && it.parent == 0L }.map(::commentJson), "page_size", 50)
        }
        get("moment/user/{}/") {
            val u = user(id)
            mapOf("user_id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar, "signature" to u.signature,
                "is_following" to ((uid to u.id) in follows), "follow_counts" to followCounts(u.id))
        }
        get("moment/follow_counts/") { followCounts(uid) }
        get("moment/{}/") { momentJson(moment(id), uid) }
        post("moment/user/{}/follow/") {
            val u = user(id)
            if (u.id == uid) fail("不能关注自己")
            if (blocked(uid, u.id)) fail("无法关注该用户", 403)
            val added = follows.putIfAbsent(uid to u.id, now()) == null
            if (added) notify(u.id, NoticeType.FOLLOW, "新粉丝", "${me.nickname} 关注了你", mapOf("user_id" to uid))
            mapOf("success" to true, "is_following" to true, "message" to if (added) "关注成功" else "已关注")
        }
        post("moment/user/{}/unfollow/") {
            val removed = follows.remove(uid to user(id).id) != null
            mapOf("success" to true, "is_following" to false, "message" to if (removed) "已取消关注" else "尚未关注该用户")
        }
        get("moment/following_list/") {
            page(this, follows.entries.filter { it.key.first == uid && users[it.key.second]?.deleted == false }.reversed()
                .map { followUser(it.key.second, it.value) }, "page_size", 50)
        }
        get("moment/follower_list/") {
            page(this, follows.entries.filter { it.key.second == uid && users[it.key.first]?.deleted == false }.reversed()
                .map { followUser(it.key.first, it.value) }, "page_size", 50)
        }
        get("moment/{}/tags/") { moment(id).tags.mapNotNull { tags[it] }.map(::tagJson) }
        get("tag/hot/") {
            page(this, tags.values.filter { tagCount(it) > 0 }
                .sortedWith(compareByDescending<Tag> { tagCount(it) }.thenByDescending { it.views }).map(::tagJson), "page_size", 20)
        }
        get("tag/search/") {
            val kw = s("keyword").removePrefix("#").ifEmpty { fail("请输入搜索关键词") }
            page(this, tags.values.filter { it.name.contains(kw, true) }.sortedByDescending { tagCount(it) }.map(::tagJson), "page_size", 20)
        }
        get("tag/{}/") {
            val t = tags[id] ?: fail("话题不存在", 404)
            t.views++
            tagJson(t)
        }
        get("tag/{}/moments/") {
            val t = tags[id] ?: fail("话题不存在", 404)
            momentPage(this, visibleMoments(uid).filter { t.id in it.tags })
        }

        // ---------- reports, blocks, notices ----------
        post("report/create/") {
            val type = i("target_type")
            val target = l("target_id")
            val exists = when (type) {
                1 -> moments[target]?.deleted == false
                2 -> msgs[target] != null
                3 -> users[target]?.deleted == false
                4 -> events[target]?.deleted == false
                else -> fail("举报类型无效")
            }
            if (!exists) fail("举报对象不存在", 404)
            if (i("reason") <= 0) fail("请选择举报原因")
            if (reports.any { it["uid"] == uid && it["type"] == type && it["target"] == target }) fail("你已举报过该内容，请等待处理")
            reports += mapOf("uid" to uid, "type" to type, "target" to target, "reason" to i("reason"), "description" to s("description"), "time" to now())
            mapOf("report_id" to reports.size)
        }
        post("block/add/") {
            val u = user(l("blocked_user_id"))
            if (u.id == uid) fail("不能拉黑自己")
            blocks.putIfAbsent(uid to u.id, now())
            follows.remove(uid to u.id)
            follows.remove(u.id to uid)
            mapOf("blocked_user_id" to u.id)
        }
        post("block/remove/") {
            val other = l("blocked_user_id")
            if (blocks.remove(uid to other) == null) fail("该用户不在黑名单中")
            mapOf("blocked_user_id" to other)
        }
        get("block/list/") {
            page(this, blocks.entries.filter { it.key.first == uid }.reversed().mapNotNull { e ->
                users[e.key.second]?.let { mapOf("user_id" to it.id, "nickname" to it.nickname, "avatar" to it.avatar, "block_time" to fmt(e.value)) }
            }, "size", 50)
        }
        get("block/check/") {
            val other = l("user_id")
            mapOf("user_id" to other, "is_blocked" to ((uid to other) in blocks), "is_blocked_by" to ((other to uid) in blocks))
        }
        get("notice/list/") {
            page(this, notices.values.filter { it.uid == uid }.reversed().map {
                mapOf("id" to it.id, "notice_type" to it.type, "title" to it.title, "content" to it.content, "extra" to it.extra,
                    "is_read" to (if (it.read) 1 else 0), "create_time" to fmt(it.created))
            }, "size", 20)
        }
        get("notice/unread_count/") { mapOf("count" to notices.values.count { it.uid == uid && !it.read }) }
        post("notice/{}/read/") {
            (notices[id]?.takeIf { it.uid == uid } ?: fail("通知不存在", 404)).read = true
            mapOf("ok" to true)
        }
        post("notice/read_all/") {
            notices.values.filter { it.uid == uid }.forEach { it.read = true }
            mapOf("ok" to true)
        }
    }
}

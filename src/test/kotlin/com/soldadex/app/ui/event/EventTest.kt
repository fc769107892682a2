package com.soldadex.app.ui.event

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.gson.JsonObject
import com.soldadex.app.AppTest
import com.soldadex.app.Stub
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.util.GcjCoordinateUtil
import com.soldadex.app.withHeldMain
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Nearby events, reached from the group tab's calendar icon. Each test stands in its own district of
 * stubs/src/main/resources/regions.json (WGS-84 fixes; the app turns them into GCJ-02, a few hundred
 * metres off), so the events of the other tests are out of the 3 km range.
 */
class EventTest : AppTest() {

    /** The device's fix through the LocationManager shadow; [grant] gives the location permission. */
    private fun standAt(lat: Double, lng: Double, grant: Boolean = true) {
        if (grant) shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = shadowOf(context.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    /** Registers and logs in through the login screen, up to the group tab. */
    private fun login(): JsonObject {
        val name = unique("ev")
        val me = Stub.register(name)
        launch()
        type("账号", name)
        type("密码", "secret1")
        click("登录")
        compose.waitUntil(60_000) { compose.onAllNodesWithContentDescription("事件列表").fetchSemanticsNodes().isNotEmpty() }
        return me
    }

    /** The group tab's calendar icon. */
    private fun openEvents() {
        compose.onNodeWithContentDescription("事件列表").performClick()
        see("周边事件")
    }

    private fun publish(token: String, title: String, lat: Double, lng: Double, extra: Map<String, Any> = emptyMap()): Long =
        Stub.call("event/publish/", mapOf("title" to title, "content" to "$title 详情", "lat" to lat, "lng" to lng) + extra, token)["data"]
            .asJsonObject["event_id"].asLong

    private fun event(id: Long, token: String) = Stub.call("event/$id/", token = token)["data"].asJsonObject

    private fun activity(): Activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()

    /** The machine is shared and slow: network, location and navigation get a minute. */
    private fun see(text: String, substring: Boolean = false) = waitForText(text, substring, 60_000)

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun nearbyEventsAroundThePositionPageByDistance() {
        // 东城区; the events line up north of where the app puts the fix (GCJ-02), nearest first.
        val other = Stub.register(unique("o"))["token"].asString
        val tag = unique("近")
        val (lat, lng) = GcjCoordinateUtil.wgs84ToGcj02(39.9288, 116.4164)
        repeat(22) { publish(other, "$tag-$it", lat + it * 0.0002, lng) }
        publish(other, "$tag-远处", lat + 0.3, lng)
        standAt(39.9288, 116.4164)
        login()
        openEvents()
        see("$tag-0")
        // Item 20 is the footer, which asks for page 2.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(20)
        see("$tag-20")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(21)
        see("$tag-21")
        assertTrue(!shown("$tag-远处"))
    }

    @Test
    fun publishesAnEventAtTheFixWithAnImage() {
        // 黄浦区
        standAt(31.2317, 121.4846)
        val me = login()
        openEvents()
        compose.onNodeWithContentDescription("发布事件").performClick()
        see("已定位：", substring = true)
        // No title, no publishing.
        compose.onNode(hasText("发布事件") and hasClickAction()).assertIsNotEnabled()

        click("+")
        val picture = File(context.cacheDir, "pick.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        val picker = shadowOf(activity())
        picker.receiveResult(picker.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val title = unique("发布")
        type("标题", title)
        click("交通")
        compose.onNode(hasText("发布事件") and hasClickAction()).performClick()

        // Back on the list, refreshed around the fix: the card with its type (the typed title alone
        // shows on the publish screen too).
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(title) and hasText("交通")).fetchSemanticsNodes().isNotEmpty() }
        val mine = Stub.call("event/my/", token = me["token"].asString)["data"].asJsonObject["list"].asJsonArray.single().asJsonObject
        assertEquals(title, mine["title"].asString)
        assertEquals(1, mine["event_type"].asInt)
        assertEquals("$mine", 1, mine["images"].asJsonArray.size())
        assertTrue("$mine", abs(mine["lat"].asDouble - 31.2317) < 0.01 && abs(mine["lng"].asDouble - 121.4846) < 0.01)
    }

    @Test
    fun detailShowsTheEventOfAnotherUserWithoutDeleteAndBackRefreshesTheList() {
        // 越秀区
        val nick = unique("邻居")
        val other = Stub.register(unique("o"), nickname = nick)["token"].asString
        val title = unique("详情")
        publish(other, title, 23.1290, 113.2668, mapOf("event_type" to 1, "level" to 3))
        standAt(23.1290, 113.2668)
        login()
        openEvents()
        see(title)
        click(title)
        see("$title 详情")
        see(nick, substring = true)
        listOf("事件详情", "交通", "高").forEach { see(it) }
        assertTrue(compose.onAllNodesWithContentDescription("删除").fetchSemanticsNodes().isEmpty())

        // Back on the list, the refresh around the fix (which counts this view) replaces the shown
        // page: no event twice.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(title) and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        assertEquals(1, compose.onAllNodesWithText(title).fetchSemanticsNodes().size)
    }

    @Test
    fun likeAndUnlikeAndALikeThatFailsRollsBack() {
        // 天河区
        val other = Stub.register(unique("o"))["token"].asString
        val title = unique("赞")
        val id = publish(other, title, 23.1246, 113.3612)
        standAt(23.1246, 113.3612)
        login()
        openEvents()
        see(title)
        val like = compose.onNodeWithContentDescription("点赞")
        like.performClick()
        compose.waitUntil(60_000) { event(id, other)["like_count"].asInt == 1 }
        like.assert(hasText("1"))
        like.performClick()
        compose.waitUntil(60_000) { event(id, other)["like_count"].asInt == 0 }
        like.assert(hasText("0"))

        Stub.call("event/$id/delete/", emptyMap(), other)
        like.performClick()
        see("事件不存在")
        like.assert(hasText("0"))
    }

    @Test
    fun deletesOwnEventFromItsDetail() {
        // 徐汇区
        standAt(31.1884, 121.4365)
        val me = login()
        val title = unique("删")
        publish(me["token"].asString, title, 31.1884, 121.4365)
        openEvents()
        click("我的")
        see(title)
        click(title)
        see("$title 详情")
        compose.onNodeWithContentDescription("删除").performClick()
        see("确定要删除该事件吗？此操作不可撤销。")
        click("删除")
        see("附近暂无事件")   // back on the list, which opens on its first tab again
        assertEquals(0, Stub.call("event/my/", token = me["token"].asString)["data"].asJsonObject["total"].asInt)
    }

    @Test
    fun myEventsFromTheProfileOpenOnTheMyTab() {
        // 浦东新区; the own event lies far off, so only the "my" tab shows it.
        standAt(31.2215, 121.5447)
        val me = login()
        val title = unique("活动")
        publish(me["token"].asString, title, 31.5215, 121.5447)
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.onNodeWithText("我的活动").performScrollTo().performClick()
        see(title)
    }

    @Test
    fun deniedLocationShowsTheRationaleAndRequestsNoNearbyList() {
        // 海淀区: an event right at the device's position, which only a nearby request would show.
        val other = Stub.register(unique("o"))["token"].asString
        val title = unique("拒")
        publish(other, title, 39.9593, 116.2981)
        standAt(39.9593, 116.2981, grant = false)
        login()
        see("需要定位权限")   // the main screen's own rationale
        click("暂不")
        // Its snackbar covers the top bar for a while.
        compose.waitUntil(60_000) { !shown("需要定位权限才能加入附近的信息共享社区，请到社区页面右上角点击定位按钮重新授权") }
        openEvents()

        val request = shadowOf(activity()).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        see("你还没有发布事件，去发布第一条吧")   // denial turns to "my"

        click("附近")
        see("需要定位权限")
        click("暂不")
        see("你还没有发布事件，去发布第一条吧")
        assertTrue(!shown(title))
    }

    @Test
    fun aPageOfThePlaceLeftBehindIsNotAddedToTheNewPlacesList() = withHeldMain { main ->
        // Far from every district the other tests use, and nothing within 3 km of the second place.
        val lat = -30.0 - Math.random() * 20
        val other = Stub.register(unique("o"))["token"].asString
        repeat(21) { publish(other, unique("远方"), lat + it * 0.0002, 150.0) }
        SessionManager.token = Stub.register(unique("ev"))["token"].asString
        val events = EventViewModel(context)
        events.refreshNearby(lat, 150.0)
        main.run(2)
        val secondPage = main.reply { events.loadMore() }
        events.refreshNearby(lat, 151.0)
        main.run(2)
        secondPage.run()
        assertEquals(emptyList<Any>(), events.list.value)
    }
}

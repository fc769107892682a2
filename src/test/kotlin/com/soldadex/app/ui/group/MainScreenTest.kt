package com.soldadex.app.ui.group

import com.soldadex.app.Stub
import org.junit.Assert.assertEquals
import org.junit.Test

class MainScreenTest : GroupAppTest() {

    @Test
    fun afterLoginTheMainScreenShowsTheTabBarAndTheGroupTab() {
        login()
        waitForText("其他社区")
        listOf("社区", "时刻", "聊天", "我的").forEach { waitForText(it) }
    }

    @Test
    fun firstStartWithALocationCreatesTheNearbyCommunityAndShowsItAsCurrent() {
        val (lat, lng) = freshSpot()
        giveLocation(lat, lng)
        login()
        waitForText("群主委任通知")
        click("知道了")
        waitForText("当前")
        waitForText("信息共享社区", substring = true)
    }

    @Test
    fun anExistingCommunityIsJoinedWithoutTheLeaderNotice() {
        val (lat, lng) = freshSpot()
        Stub.call("auto_match/", mapOf("lat" to lat, "lng" to lng), Stub.register(unique("o"))["token"].asString)
        giveLocation(lat, lng)
        login()
        waitForText("已加入附近的信息共享社区")
        waitForText("当前")
        assertEquals(0, count("群主委任通知"))
    }

    @Test
    fun declinedLocationShowsTheMessageAndJoinsNothing() {
        val token = login()["token"].asString
        declineRationale()
        assertEquals(0, Stub.call("my_groups/", token = token)["data"].asJsonObject["count"].asInt)
    }

    @Test
    fun locationServiceOffShowsTheMessage() {
        giveLocation(22.5, 114.0, enabled = false)
        login()
        waitForText("系统定位服务未开启", substring = true)
    }
}

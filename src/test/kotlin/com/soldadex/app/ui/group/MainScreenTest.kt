package com.soldadex.app.ui.group

import com.soldadex.app.AppTest
import com.soldadex.app.Stub
import org.junit.Test

class MainScreenTest : AppTest() {

    /** Registers a user through the stand-in and logs in through the app; returns the login result. */
    private fun login() = unique("g").let { name ->
        Stub.register(name).also {
            launch()
            type("账号", name)
            type("密码", "secret1")
            click("登录")
        }
    }

    @Test
    fun afterLoginTheMainScreenShowsTheTabBarAndTheGroupTab() {
        login()
        waitForText("其他社区")
        listOf("社区", "时刻", "聊天", "我的").forEach { waitForText(it) }
    }
}

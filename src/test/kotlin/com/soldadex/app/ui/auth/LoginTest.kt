package com.soldadex.app.ui.auth

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import com.soldadex.app.AppTest
import com.soldadex.app.Stub
import com.soldadex.app.data.local.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {

    @Test
    fun emptyFieldsAskForAccountAndPassword() {
        launch()
        click("登录")
        waitForText("请输入账号和密码")
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val name = unique("u")
        Stub.register(name)
        launch()
        type("账号", name)
        type("密码", "wrong-password")
        click("登录")
        waitForText("用户名或密码不正确")
    }

    @Test
    fun registerShowsMismatchedConfirmation() {
        launch()
        click("注册")
        waitForText("注册账号")
        type("密码（至少6位）", "secret1")
        type("确认密码", "secret2")
        waitForText("两次密码不一致")
    }

    @Test
    fun requestingAnSmsCodeStartsTheCountdown() {
        launch()
        click("手机验证")
        type("手机号", "138" + System.nanoTime().toString().takeLast(8))
        click("获取验证码")
        waitForText("验证码已发送")
        waitForText("60s", substring = false, timeoutMs = 5_000)
    }

    @Test
    fun registerANewAccountLandsOnTheMainScreen() {
        val name = unique("r")
        launch()
        click("注册")
        type("账号（登录用）", name)
        type("密码（至少6位）", "secret1")
        type("确认密码", "secret1")
        compose.onNode(isToggleable()).performClick()
        click("注册")
        waitForText("其他社区")
        waitForText("注册成功")
        assertEquals(name, SessionManager.nickname)
        // It shows once: logging out does not bring it back on the login screen.
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.onNodeWithText("退出登录").performScrollTo().performClick()
        waitForText("密码登录")
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("注册成功").fetchSemanticsNodes().size)
    }

    @Test
    fun logInWithUsernameAndPassword() {
        val name = unique("u")
        val user = Stub.register(name)
        launch()
        type("账号", name)
        type("密码", "secret1")
        click("登录")
        waitForText("其他社区")
        assertEquals(user["user_id"].asLong, SessionManager.userId)
    }

    private fun logInByPhone(phone: String) {
        launch()
        click("手机验证")
        type("手机号", phone)
        click("获取验证码")
        waitForText("验证码已发送")
        type("验证码", Stub.smsCode(phone)!!)
        click("登录 / 注册")
        waitForText("其他社区")
    }

    @Test
    fun logInWithPhoneAndSmsCode() {
        logInByPhone("139" + System.nanoTime().toString().takeLast(8))
        assertTrue(SessionManager.token.isNotEmpty())
    }

    @Test
    fun aSavedSessionOpensTheMainScreenWithoutLoggingIn() {
        // An account with a phone and a signature, which the saved session keeps too.
        val phone = "138" + System.nanoTime().toString().takeLast(8)
        Stub.call("sms_code/", mapOf("phone" to phone))
        val account = Stub.call("phone_login/", mapOf("phone" to phone, "code" to Stub.smsCode(phone)!!))["data"].asJsonObject
        Stub.call("profile/", mapOf("signature" to "邻里互助"), account["token"].asString)
        logInByPhone(phone)
        val token = SessionManager.token
        // A new process: nothing in memory, the session only in the store.
        SessionManager.clear()
        launch()
        waitForText("其他社区")
        // The restore reads the store key by key, each read a trip back to the main thread's next
        // frame: on a busy machine that took over 5 s, so this waits as long as the other waits.
        compose.waitUntil(15_000) { SessionManager.token == token }
        assertEquals(phone, SessionManager.phone)
        assertEquals("邻里互助", SessionManager.signature)
    }
}

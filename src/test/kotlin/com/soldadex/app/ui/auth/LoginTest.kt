package com.soldadex.app.ui.auth

import com.soldadex.app.AppTest
import com.soldadex.app.Stub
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
}

/*
 * Drives the profile tab after logging in through ProfileTestBase: the shown nickname, signature
 * and follow counts, editing them, the avatar through the picker and the cropper, the settings
 * row, logout and account deletion. Server state is set through Stub, before or inside
 * openProfile's block, and checked afterwards with mine(). answerPicker answers the picker and
 * cropper activities the app starts.
 */
package com.soldadex.app.ui.profile

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.canhub.cropper.CropImage
import com.soldadex.app.Stub
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.local.UserStore
import cn.jpush.android.api.JPushInterface
import coil.Coil
import coil.EventListener
import coil.ImageLoader
import coil.decode.DecodeResult
import coil.decode.Decoder
import coil.request.ImageRequest
import coil.request.Options
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileTest : ProfileTestBase() {

    @Test
    fun showsNicknameSignatureAndFollowCounts() {
        val nick = unique("小林")
        // The block gets the registered user and sets up the server state the profile must show.
        openProfile(nick) { user ->
            val id = user["user_id"].asLong
            Stub.call("profile/", mapOf("signature" to "今天也要加油"), user["token"].asString)
            // Two others follow this user, who follows one of them back.
            val fans = List(2) { Stub.register(unique("fan")) }
            fans.forEach { Stub.call("moment/user/$id/follow/", emptyMap(), it["token"].asString) }
            Stub.call("moment/user/${fans[0]["user_id"].asLong}/follow/", emptyMap(), user["token"].asString)
        }
        waitForText(nick)
        waitForText("今天也要加油")
        // Two followers and one followed user.
        waitForText("2")
        waitForText("1")
    }

    @Test
    fun editsNicknameAndSignatureAndKeepsTheNicknameWhenItIsLeftBlank() {
        val nick = unique("旧名")
        openProfile(nick)
        click(nick)
        waitForText("编辑资料")
        // By order of the text fields, the first is the nickname and the second the signature.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement("新名字")
        fields[1].performTextReplacement("新的签名")
        click("保存")
        // The logout row showing means the screen is back on the profile.
        waitForText("退出登录")
        waitForText("保存成功")
        waitForText("新名字")
        waitForText("新的签名")
        assertEquals("新名字", mine("user/")["nickname"].asString)

        // A blank nickname is not sent, so the server keeps the old one; the signature still saves.
        click("新名字")
        waitForText("编辑资料")
        // Each field is looked up again, so the nodes found reflect the screen after the earlier
        // replacement.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("")
        click("保存")
        waitForText("退出登录")
        // An empty signature shows its placeholder.
        waitForText("还没有签名")
        waitForText("新名字")
        assertEquals("新名字", mine("user/")["nickname"].asString)
        assertEquals("", mine("user/")["signature"].asString)
    }

    @Test
    fun changesTheAvatarThroughThePickerAndTheCropper() {
        // A thread-safe list, because Coil reports decodes from its own threads while the test
        // thread reads it.
        val decoded = CopyOnWriteArrayList<String>()
        // The app's image loader, with a listener of the pictures it decodes.
        Coil.setImageLoader(ImageLoader.Builder(context).eventListener(object : EventListener {
            override fun decodeEnd(request: ImageRequest, decoder: Decoder, options: Options, result: DecodeResult?) {
                // Only successful decodes are recorded, keyed by the request's data.
                if (result != null) decoded += request.data.toString()
            }
        }).build())
        openProfile()
        click("还没有签名")
        waitForText("编辑资料")
        // A 40 px picked image and a 24 px cropped one, two separate files.
        val picked = image("picked.png", 40)
        val cropped = image("cropped.png", 24)
        compose.onNodeWithContentDescription("更换头像").performClick()
        answerPicker(Intent().setData(Uri.fromFile(picked)))
        // The cropper started after the pick is answered with a result whose 24 px crop lies
        // inside the 40 px original.
        val crop = answerPicker(Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
            CropImage.ActivityResult(Uri.fromFile(picked), Uri.fromFile(cropped), null, FloatArray(8), Rect(0, 0, 24, 24), 0, Rect(0, 0, 40, 40), 1)))
        // The second activity started is the cropper.
        assertTrue(crop.component!!.className.endsWith("CropImageActivity"))
        // The cropped picture shows at once, before saving: it is read from the local file.
        compose.waitUntil(10_000) { decoded.any { it.startsWith("file:") && "avatar_" in it } }
        click("保存")
        waitForText("保存成功")
        val avatar = mine("user/")["avatar"].asString
        // The path is also the assertion message, so a failure shows what the server stored.
        assertTrue(avatar, avatar.startsWith("/media/"))
        // Fetching the file from the server proves it was uploaded, not only that its path was
        // saved.
        val bytes = OkHttpClient().newCall(Request.Builder().url(Stub.server + avatar).build()).execute().use { it.body!!.bytes() }
        assertTrue(bytes.isNotEmpty())
    }

    @Test
    fun aboutOpensFromTheSettingsRow() {
        openProfile()
        tap("设置")
        waitForText("应用介绍")
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("退出登录")
    }

    @Test
    fun logoutReturnsToLoginClearsTheSessionAndTheNextUserSeesOnlyTheirOwnProfile() {
        val first = unique("甲")
        openProfile(first)
        // While logged in, the push alias is the user's id; logout clears it.
        assertEquals(myId.toString(), JPushInterface.alias)
        tap("退出登录")
        waitForText("密码登录")
        // Both the in-memory token and the stored one are emptied.
        assertEquals("", SessionManager.token)
        assertEquals("", runBlocking { UserStore(context).token.first() })
        assertNull(JPushInterface.alias)

        // Even when the server cannot give the next user's profile, the previous one is not shown.
        val second = unique("乙")
        val name = unique("p")
        Stub.register(name, nickname = second)
        // The block ends the new user's session on the server.
        logIn(name) { Stub.call("logout/", emptyMap(), SessionManager.token) }
        waitForText(second)
        compose.onNodeWithText(first).assertDoesNotExist()
    }

    @Test
    fun deletingTheAccountReturnsToLoginAndTheAccountCanNoLongerLogIn() {
        openProfile()
        val username = mine("user/")["username"].asString
        compose.onNodeWithContentDescription("更多").performClick()
        click("注销账号")
        waitForText("确定要注销账号吗？该操作不可恢复。")
        click("注销")
        waitForText("密码登录")
        type("账号", username)
        type("密码", "secret1")
        click("登录")
        // Accounts from Stub.register use secret1, as loginTo also does, so this refusal comes
        // from the deletion.
        waitForText("用户名或密码不正确")
    }

    @Test
    fun aFailedDeletionIsReportedOnTheProfileTab() {
        openProfile()
        // With no session, the deletion request fails.
        Stub.call("logout/", emptyMap(), SessionManager.token) // the session ends on the server
        compose.onNodeWithContentDescription("更多").performClick()
        click("注销账号")
        click("注销")
        waitForText("请先登录")
        // The app stays on the profile tab instead of returning to login.
        waitForText("退出登录")
    }

    /** A real PNG of [side] px on each side, written where the app can read it. */
    private fun image(name: String, side: Int): File {
        val file = File(context.cacheDir, name)
        ImageIO.write(BufferedImage(side, side, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = java.awt.Color.ORANGE; fillRect(0, 0, side, side) }
        }, "png", file)
        return file
    }
}

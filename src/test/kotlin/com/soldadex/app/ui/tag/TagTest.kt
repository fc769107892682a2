/*
 * Publishes a moment tagged #name# as another user, then, logged in, searches the topic square for
 * that name and checks that its single result opens a list with just that moment.
 */
package com.soldadex.app.ui.tag

import com.soldadex.app.Stub
import com.soldadex.app.ui.moment.MomentAppTest
import org.junit.Test

class TagTest : MomentAppTest() {

    @Test
    fun findsATagInTheSquareAndOpensItsMoments() {
        val other = Stub.register(unique("a"))
        val name = unique("t")
        val text = "#$name# first"
        publish(other, text)
        loginTo("时刻")
        click("#")
        waitForText("话题广场")
        waitForText("热门话题")
        type("搜索话题", name)
        click("搜索")
        waitForText("搜索结果（1）")
        waitForText("— 共 1 个结果 —")
        click("#$name")
        waitForText(text)
        waitForText("1 篇时刻")
    }
}

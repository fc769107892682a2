/*
 * Captures the app's first screen after launch. It waits a fixed two seconds and then for Compose
 * to go idle, draws the activity's decor view into a bitmap saved as PNG, and then walks the
 * unmerged semantics tree. Every Text and EditableText value it finds goes into a text file and to
 * standard output.
 */
package com.soldadex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the app's first screen, run on Robolectric against the stand-in,
 * written to app/target/screen.png with the texts it shows in app/target/screen.txt. Not a test;
 * the test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        // The scenario is launched here rather than through launch(), so the use block closes it
        // when the capture is done.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            Thread.sleep(2_000)
            // After the fixed sleep, waitForIdle lets pending recompositions settle, so the drawn
            // frame matches the semantics read below.
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out size, which follows the screen
                // qualifiers configured on AppTest.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            val texts = mutableListOf<String>()
            // The walk is recursive and depth-first: a node's own texts are added before its
            // children's, so the file follows tree order.
            fun collect(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
                node.children.forEach(::collect)
            }
            // The unmerged tree lists texts inside merged parents, such as a button's label, each
            // on its own line.
            collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            // The postfix ends the file with a newline; the printed copy below has none.
            File("target/screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
            println("Screen written to app/target/screen.png; its texts:\n" + texts.joinToString("\n"))
        }
    }
}

/*
 * Stand-in for Compose Android's painterResource(id), which Compose for the JVM does not have: the
 * drawable's file is read for real from the resources of LocalContext and decoded by Skia, so it
 * takes bitmap drawables (PNG, JPEG, WebP), as this library's are.
 */
package androidx.compose.ui.res

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalContext
import org.jetbrains.skia.Image

@Composable
fun painterResource(@DrawableRes id: Int): Painter {
    val resources = LocalContext.current.resources
    return remember(resources, id) {
        val bytes = resources.openRawResource(id).use { it.readBytes() }
        // Unlike Compose Android's version, this takes no vector drawables.
        BitmapPainter(Image.makeFromEncoded(bytes).toComposeImageBitmap())
    }
}

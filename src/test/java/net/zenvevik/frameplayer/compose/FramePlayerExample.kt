package net.zenvevik.frameplayer.compose

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.platform.LocalContext
import java.io.File
import org.jetbrains.skia.EncodedImageFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The one short example, doing the host app's part: it makes an Activity, hands it to the
 * composition as LocalContext, hands FramePlayerView a small player of its own (a 16:9 stream, 5 s
 * into 60 s, playing), taps to show the controls and writes a picture of the screen to
 * target/frameplayer-example.png. Nothing decodes video here, so the video stays behind the black
 * shutter. Run it with `mvn -B test -Dtest=FramePlayerExample`.
 */
@RunWith(RobolectricTestRunner::class)
class FramePlayerExample {
    @Test
    fun showThePlayerWithItsControls() {
        // Set up in full: here Compose runs on the test thread, which is Robolectric's main
        // thread.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = SampleStreamPlayer()
        // With no first frame, the black shutter stays over the video.
        player.firstFrameRenderedFlow.value = false
        // 640 × 360 px is 16:9, matching the player's ratio.
        val scene = ImageComposeScene(640, 360) {
            CompositionLocalProvider(LocalContext provides activity) {
                FramePlayerView(Modifier.fillMaxSize(), player = player)
            }
        }
        // The frame at time 0 lays out and draws before the tap.
        scene.render(0)
        val tap = Offset(480f, 100f)
        // A 50 ms touch tap, in scene time, on the right of the screen.
        scene.sendPointerEvent(PointerEventType.Press, tap, type = PointerType.Touch, timeMillis = 10)
        scene.sendPointerEvent(PointerEventType.Release, tap, type = PointerType.Touch, timeMillis = 60)
        // Frames for the controls to fade in.
        for (frame in 1..30) scene.render(frame * 16_000_000L)
        // Drawn at 0.5 s, after the 30 frames up to 480 ms.
        val picture = scene.render(500_000_000L).encodeToData(EncodedImageFormat.PNG)!!
        File("target/frameplayer-example.png").writeBytes(picture.bytes)
        scene.close()
    }
}

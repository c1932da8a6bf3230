/*
 * Checks two things about FramePlayerView: how it hands its playback view to the player and sizes
 * that view, and which overlays it draws in each player state. The player records the view it is
 * attached to, so attach and detach are read from attachedView. Sizes are read from the Android
 * view after the AndroidView layout has measured and laid it out.
 */
package net.zenvevik.frameplayer.compose

import android.view.SurfaceView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import net.zenvevik.frameplayer.player.VideoResizeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class FramePlayerViewTest {
    /**
     * The view is attached on first composition, moved to the new player on a swap, and detached
     * when the composable leaves.
     */
    @Test
    fun attachesSizesAndDetachesThePlaybackView() = runComposeUiTest {
        val player = SampleStreamPlayer()
        val nextPlayer = SampleStreamPlayer()
        var current by mutableStateOf(player)
        var shown by mutableStateOf(true)
        setActivityContent {
            if (shown) FramePlayerView(Modifier.size(400.dp), player = current)
        }
        // attach runs during the first composition, so the view is already recorded; 400 / (16 /
        // 9) gives 225.
        val view = player.attachedView!!
        // The default surface type puts a SurfaceView into the view.
        assertTrue(view.getChildAt(0) is SurfaceView)
        // FIT keeps the 16:9 frame inside the box.
        assertEquals(400 to 225, view.width to view.height)
        // A new player takes the same view over from the old one.
        current = nextPlayer
        // Waits for the recomposition that detaches the view from the old player and attaches it
        // to the new one.
        waitForIdle()
        assertNull(player.attachedView)
        assertTrue(nextPlayer.attachedView === view)
        shown = false
        // Waits for the disposal that detaches the view once the composable is gone.
        waitForIdle()
        assertNull(nextPlayer.attachedView)
    }

    @Test
    fun otherResizeModesAndTheOnePercentRule() = runComposeUiTest {
        // Each case gives a mode, a video ratio and the expected view size in a 160 px box. 9:16
        // fitted is 160 × 9/16 = 90 wide, and FIXED_WIDTH keeps 160 wide, so it is 160 / (16/9) =
        // 90 high. ZOOM would be about 284 wide. A ratio of 1.009 is within 1% of the box's 1:1,
        // so FIT fills the box.
        val cases = listOf(
            Triple(VideoResizeMode.FIT, 9f / 16f, 90 to 160),
            Triple(VideoResizeMode.FIXED_WIDTH, 16f / 9f, 160 to 90),
            Triple(VideoResizeMode.FIXED_HEIGHT, 9f / 16f, 90 to 160),
            // ZOOM overflows the box, whose constraints cap it.
            Triple(VideoResizeMode.ZOOM, 16f / 9f, 160 to 160),
            Triple(VideoResizeMode.FIT, 1.009f, 160 to 160)
        )
        val players = cases.map { SampleStreamPlayer(ratio = it.second) }
        setActivityContent {
            Row {
                cases.forEachIndexed { index, case ->
                    FramePlayerView(Modifier.size(160.dp), player = players[index], resizeMode = case.first)
                }
            }
        }
        waitForIdle()
        cases.forEachIndexed { index, case ->
            val view = players[index].attachedView!!
            // The case text names the failing mode in the assertion message.
            assertEquals(case.toString(), case.third, view.width to view.height)
        }
    }

    @Test
    fun overlaysFollowThePlayerState() = runComposeUiTest {
        // Buffering with no frame yet, so the spinner and the black shutter are both expected.
        val player = SampleStreamPlayer().apply {
            stateFlow.value = 1
            firstFrameRenderedFlow.value = false
        }
        setActivityContent {
            // The white background shows wherever nothing is drawn, and the empty controls keep
            // the corner pixel free of controls.
            FramePlayerView(
                Modifier.size(400.dp).background(Color.White),
                player = player,
                thumbnail = { Text("thumbnail") },
                playerControls = {}
            )
        }
        val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        onNode(spinner).assertExists()
        assertEquals(Color.Black, pixel(10, 10))
        player.isPausedFlow.value = true
        // A paused player shows no spinner, even while buffering.
        onNode(spinner).assertDoesNotExist()

        // Ready with a frame rendered, there is no thumbnail and no shutter, so the white
        // background shows.
        player.stateFlow.value = 2
        player.firstFrameRenderedFlow.value = true
        onNodeWithText("thumbnail").assertDoesNotExist()
        assertEquals(Color.White, pixel(10, 10))
        // The idle and ended states each bring the thumbnail and the shutter back.
        for (state in listOf(0, 3)) {
            player.stateFlow.value = state
            onNodeWithText("thumbnail").assertExists()
            assertEquals(Color.Black, pixel(10, 10))
        }
        player.stateFlow.value = 2
        // Casting brings the thumbnail back even while the player is ready.
        player.castEnabledFlow.value = true
        onNodeWithText("thumbnail").assertExists()
    }

    /**
     * The root is captured on each call, so the read reflects the latest state.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.pixel(x: Int, y: Int): Color =
        onRoot().captureToImage().toPixelMap()[x, y]
}

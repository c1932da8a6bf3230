/*
 * Drives FramePlayerView's controls with touches, clicks and a clock moved only by hand, using
 * SampleStreamPlayer as the player. Each test reads the result from three places: the player's
 * flows, the semantics tree and captured pixels. Every test composes through setActivityContent,
 * so the Android views go under a Robolectric Activity and time stands still until passTime moves
 * it. Hidden controls are recognised by a clickable node without a role. The play/pause button is
 * recognised by its Button role.
 */
package net.zenvevik.frameplayer.compose

import android.view.MotionEvent
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.DefaultTimeBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class FramePlayerControlsTest {
    /**
     * onNode fails if more than one node has the Button role, so each test expects exactly one
     * such button.
     */
    private val playPauseButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    // The layer that takes the first tap while the controls are hidden.
    private val tapToShow = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)

    /**
     * The whole root is captured on each call, so a read sees what is drawn at that moment; x and
     * y are pixels of that capture.
     */
    private fun ComposeUiTest.pixel(x: Int, y: Int): Color = onRoot().captureToImage().toPixelMap()[x, y]

    private fun ComposeUiTest.tap(x: Float, y: Float) = onRoot().performTouchInput { click(Offset(x, y)) }

    // Frame by frame, so that animations run as time passes.
    private fun ComposeUiTest.passTime(milliseconds: Long) = repeat((milliseconds / 16).toInt()) {
        // The division is an integer one: 500 ms runs 31 frames, which is 496 ms, and any
        // remainder under 16 ms is dropped.
        mainClock.advanceTimeByFrame()
    }

    private fun ComposeUiTest.doubleTap(x: Float, y: Float) = onRoot().performTouchInput { doubleClick(Offset(x, y)) }

    /**
     * The player starts out playing with the controls hidden, and the auto-hide is expected
     * between 4.5 s and 5.5 s after the controls show.
     */
    @Test
    fun aTapShowsTheControlsATapHidesThemAndTheyHideAfterFiveSeconds() = runComposeUiTest {
        val player = SampleStreamPlayer()
        setActivityContent { FramePlayerView(Modifier.size(400.dp), player = player) }
        // Compose does not draw the Android view, and nothing is shown over it yet, so the corner
        // pixel is clear.
        assertEquals(Color.Transparent, pixel(10, 10))
        // A click at the button's place shows the controls and leaves the player playing; the
        // paused flag stays false.
        onNode(playPauseButton).performClick()
        assertFalse(player.isPausedFlow.value)
        passTime(500)
        onNode(tapToShow).assertDoesNotExist()
        // The overlay colour, frame_bg_overlay, now lies over the video.
        assertEquals(Color.Black, pixel(10, 10).copy(alpha = 1f))
        // At 4.5 s the controls are still shown; by 5.5 s they hide and the tap-to-show layer is
        // back.
        passTime(4_000)
        onNode(tapToShow).assertDoesNotExist()
        passTime(1_000)
        onNode(tapToShow).assertExists()

        // A tap on the hidden controls shows them at once; a second tap, on the shown controls,
        // hides them.
        tap(100f, 100f)
        onNode(tapToShow).assertDoesNotExist()
        tap(100f, 100f)
        // A single tap is told from a double tap once the double-tap timeout has passed.
        passTime(400)
        onNode(tapToShow).assertExists()
    }

    @Test
    fun pausedIdleEndedOrCastingKeepTheControlsShown() = runComposeUiTest {
        // Each player differs from the playing default in exactly one way: paused, idle (0), ended
        // (3), or a cast session available.
        val players = listOf(
            SampleStreamPlayer().apply { isPausedFlow.value = true },
            SampleStreamPlayer().apply { stateFlow.value = 0 },
            SampleStreamPlayer().apply { stateFlow.value = 3 },
            SampleStreamPlayer().apply { castSessionAvailable = true }
        )
        setActivityContent { Row { players.forEach { FramePlayerView(Modifier.size(200.dp), player = it) } } }
        // Past the 5 s auto-hide, none of the four players has the tap-to-show layer.
        passTime(6_000)
        onAllNodes(tapToShow).assertCountEquals(0)
    }

    @Test
    fun playPauseButtonDrivesThePlayerAndShowsItsIcon() = runComposeUiTest {
        // The player is paused, so the controls are shown from the start and the icon is play.
        val player = SampleStreamPlayer().apply { isPausedFlow.value = true }
        setActivityContent { FramePlayerView(Modifier.size(400.dp), player = player) }
        // Below the word on the icon: green for play, red for pause.
        val play = pixel(200, 220)
        assertTrue(play.green > play.red)
        onNode(playPauseButton).performClick()
        assertFalse(player.isPausedFlow.value)
        // Playing, the controls hide until a tap shows them.
        tap(100f, 100f)
        // Frames pass so the controls can come in before the pixel is read.
        passTime(500)
        val pause = pixel(200, 220)
        assertTrue(pause.red > pause.green)
        onNode(playPauseButton).performClick()
        assertTrue(player.isPausedFlow.value)
    }

    @Test
    fun timeRowShowsTheTimesAndAScrubSeeks() = runComposeUiTest {
        val player = SampleStreamPlayer()
        val activity = setActivityContent { FramePlayerView(Modifier.size(400.dp), player = player) }
        // The player's position, 5 s, and its duration, 60 s, are shown as mm:ss.
        onNodeWithText("00:05").assertExists()
        onNodeWithText("01:00").assertExists()
        // The time bar is a DefaultTimeBar under the Activity's content view, so the test touches
        // it directly as a view.
        val bar = activity.contentViews(DefaultTimeBar::class.java).single()
        bar.touch(MotionEvent.ACTION_DOWN, bar.width / 2f)
        bar.touch(MotionEvent.ACTION_MOVE, bar.width * 3 / 4f)
        // While scrubbing, the shown time follows the finger.
        onNodeWithText("00:46").assertExists()
        onNode(tapToShow).assertDoesNotExist()
        // A scrub in progress keeps the controls shown past the 5 s auto-hide.
        passTime(6_000)
        onNode(tapToShow).assertDoesNotExist()
        // Lifting the finger seeks the player to the scrub position.
        bar.touch(MotionEvent.ACTION_UP, bar.width * 3 / 4f)
        assertEquals(45_777L, player.currentPosition)

        bar.touch(MotionEvent.ACTION_DOWN, bar.width / 4f)
        // A cancelled scrub leaves the position where the previous seek put it.
        bar.touch(MotionEvent.ACTION_CANCEL, bar.width / 4f)
        assertEquals(45_777L, player.currentPosition)
    }

    @Test
    fun unsetDurationShowsTheLiveIndicatorAndTheSlotsAreDrawn() = runComposeUiTest {
        // C.TIME_UNSET as the duration marks a stream with no known length.
        val player = SampleStreamPlayer(duration = C.TIME_UNSET)
        val activity = setActivityContent {
            FramePlayerView(Modifier.size(400.dp), player = player) {
                FramePlayerControls(
                    player = player,
                    header = { Text("header") },
                    fullScreenButton = { Text("full screen") },
                    liveIndicator = { Text("LIVE") }
                )
            }
        }
        onNodeWithText("LIVE").assertExists()
        onNodeWithText("header").assertExists()
        onNodeWithText("full screen").assertExists()
        // With no duration, neither the time text nor the time bar is shown.
        onNodeWithText("00:05").assertDoesNotExist()
        assertTrue(activity.contentViews(DefaultTimeBar::class.java).isEmpty())
    }

    @Test
    fun doubleTapOnTheRightFastForwardsAndTapsGoOn() = runComposeUiTest {
        val player = SampleStreamPlayer()
        // The player is held in state, so swapping it recomposes the view with the new player.
        var current by mutableStateOf(player)
        setActivityContent { FramePlayerView(Modifier.size(400.dp), player = current) }
        // The player is playing, so this tap shows the controls and lets the double tap reach
        // them.
        tap(300f, 100f)
        doubleTap(300f, 100f)
        // 5 s plus 10 s gives 15 s. The label "10" sits in the right half of the 400 px view.
        assertEquals(15_000L, player.currentPosition)
        assertTrue(onNodeWithText("10").fetchSemanticsNode().boundsInRoot.left >= 200f)
        // A single tap soon after a double tap adds another 10 s, giving 25 s with the label 20.
        tap(300f, 100f)
        passTime(400)
        assertEquals(25_000L, player.currentPosition)
        onNodeWithText("20").assertExists()
        // About 1.2 s after the last tap, the label is gone.
        passTime(800)
        onNodeWithText("20").assertDoesNotExist()
        // A new player takes the taps over.
        current = SampleStreamPlayer().apply { isPausedFlow.value = true }
        doubleTap(300f, 100f)
        // Only the new player moves, from 5 s to 15 s; the old one keeps 25 s.
        assertEquals(listOf(25_000L, 15_000L), listOf(player, current).map { it.currentPosition })
    }

    @Test
    fun fastSeekStopsAtTheEndsAndNeedsADuration() = runComposeUiTest {
        // The first player is 5 s in, the second is 5 s from the end, and the third has no
        // duration.
        val players = listOf(
            SampleStreamPlayer(position = 5_000L),
            SampleStreamPlayer(position = 55_000L),
            SampleStreamPlayer(duration = C.TIME_UNSET)
        )
        // Paused, so the controls stay shown and the first tap reaches them.
        players.forEach { it.isPausedFlow.value = true }
        setActivityContent { Row { players.forEach { FramePlayerView(Modifier.size(300.dp), player = it) } } }
        // x 50 lies in the left half of the first 300 px view, 550 in the right half of the
        // second, and 850 in the right half of the third.
        doubleTap(50f, 50f)
        doubleTap(550f, 50f)
        doubleTap(850f, 50f)
        // Rewinding from 5 s stops at 0, forwarding from 55 s stops at 60 s, and without a
        // duration the position stays where it is.
        assertEquals(listOf(0L, 60_000L, 5_000L), players.map { it.currentPosition })
        // One on the left half of the first player, one on the right half of the second.
        val shown = onAllNodesWithText("10").fetchSemanticsNodes().map { it.boundsInRoot.center.x }
        // The third player shows no label; only the first two do.
        assertEquals(2, shown.size)
        assertTrue(shown.min() < 150f && shown.max() in 450f..600f)
    }
}

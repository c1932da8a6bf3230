/*
 * Checks that SimpleTimeBar hands its DefaultTimeBar the position it is given. It also checks that
 * the bar reports a scrub's start, moves and stop through the callbacks. The bar is found under
 * the Activity's content view and touched as an Android view.
 */
package net.zenvevik.frameplayer.compose

import android.view.MotionEvent
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.google.android.exoplayer2.ui.DefaultTimeBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SimpleTimeBarTest {
    @Test
    fun reportsTheScrubsOfItsDefaultTimeBar() = runComposeUiTest {
        val scrubs = mutableListOf<String>()
        val activity = setActivityContent {
            SimpleTimeBar(
                Modifier.width(400.dp),
                currentPosition = 5_000L,
                bufferedPosition = 10_000L,
                duration = 60_000L,
                onScrubMove = { scrubs += "move $it" },
                onScrubStart = { scrubs += "start $it" },
                onScrubStop = { position, canceled -> scrubs += "stop $position $canceled" }
            )
        }
        waitForIdle()
        val bar = activity.contentViews(DefaultTimeBar::class.java).single()
        // The bar reads out the position it was given.
        assertEquals("00:05", bar.createAccessibilityNodeInfo().contentDescription)
        // Touching down at half the bar starts the scrub at 30000, which is half of 60000.
        bar.touch(MotionEvent.ACTION_DOWN, bar.width / 2f)
        bar.touch(MotionEvent.ACTION_MOVE, bar.width * 3 / 4f)
        bar.touch(MotionEvent.ACTION_UP, bar.width * 3 / 4f)
        // An up, not a cancel, reports canceled as false. The stop carries the move's position
        // because the finger did not move between the two events.
        assertEquals(listOf("start 30000", "move 45625", "stop 45625 false"), scrubs)
    }
}

/*
 * Drives double-tap seeking through Compose state. Each tap seeks the player by a fixed increment
 * in the tap's direction and adds to a running total. Each tap also restarts an 800 ms timer that
 * resets all three public fields once tapping stops.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.android.exoplayer2.C
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.zenvevik.frameplayer.player.StreamPlayer

private const val DEFAULT_SEEK_INCREMENT = 10000L
private const val FAST_SEEK_TOUCH_DELAY = 800L

class FastSeekControlsState(
    private val coroutineScope: CoroutineScope,
    private val player: StreamPlayer
) {
    var fastSeekDirection: FastSeekDirection? by mutableStateOf(null)

    var fastSeekAmount: Long by mutableStateOf(0L)

    var fastSeekDoubleTapDetected: Boolean by mutableStateOf(false)

    private var fastSeekJob: Job? = null

    fun startFastSeekHandling(direction: FastSeekDirection) {
        fastSeekDoubleTapDetected = true
        handleFastSeekTap(direction)
    }

    fun handleFastSeekTap(direction: FastSeekDirection) {
        // Switching direction restarts the total at one increment. For example, two forward taps
        // give 20000, then a rewind tap gives 10000.
        fastSeekAmount =
            if (fastSeekDirection != null && fastSeekDirection != direction) DEFAULT_SEEK_INCREMENT
            else fastSeekAmount + DEFAULT_SEEK_INCREMENT

        fastSeekDirection = direction
        handleFastSeek(DEFAULT_SEEK_INCREMENT * direction.sign)

        // Cancelling the previous timer means only the latest tap's delay can clear the state, so
        // quick successive taps accumulate.
        fastSeekJob?.cancel()
        fastSeekJob =
            coroutineScope.launch {
                delay(FAST_SEEK_TOUCH_DELAY)
                fastSeekAmount = 0L
                fastSeekDoubleTapDetected = false
                fastSeekDirection = null
            }
    }

    private fun handleFastSeek(amount: Long) {
        val duration = player.durationFlow.value
        var position = player.currentPosition + amount
        // The end is clamped only when a real duration is known. Zero or unset leaves the upper
        // bound open.
        if (duration != 0L && duration != C.TIME_UNSET) {
            position = minOf(position, duration)
        }
        position = maxOf(position, 0L)
        player.seekTo(position)
    }
}

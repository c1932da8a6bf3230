/*
 * Handles a single tap in one of two ways. After a double tap has been detected with fast seek on,
 * taps keep seeking in the tapped half. Otherwise a tap toggles the controls through the alpha and
 * controls-job state shared with the scrub actions, unless the controls are pinned visible.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class FastSeekTapAction(
    private val fastSeekControlsState: FastSeekControlsState,
    private val boxScope: BoxWithConstraintsScope,
    private val fastSeekEnabled: State<Boolean>,
    private val shouldShowControlsIndefinitely: State<Boolean>,
    private val alpha: MutableState<Float>,
    private val coroutineScope: CoroutineScope,
    private val controlsJob: MutableState<Job?>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (fastSeekControlsState.fastSeekDoubleTapDetected && fastSeekEnabled.value) {
            // Trigger fwd or rwd fastSeek with a tap
            if (offset.x >= boxScope.constraints.maxWidth / 2) {
                fastSeekControlsState.handleFastSeekTap(FastSeekDirection.FORWARD)
            } else {
                fastSeekControlsState.handleFastSeekTap(FastSeekDirection.REWIND)
            }
            // Returning here stops a seeking tap from also toggling the controls.
            return
        }

        if (shouldShowControlsIndefinitely.value) { // Controls stay visible, no need to toggle visibility
            return
        }

        // Only an alpha of exactly 0 counts as hidden, so a partly faded value takes the hide
        // branch.
        if (alpha.value == 0f) {
            showControls(coroutineScope, alpha, controlsJob)
        } else {
            hideControls(alpha, controlsJob)
        }
    }
}

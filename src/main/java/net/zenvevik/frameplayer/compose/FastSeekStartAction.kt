/*
 * Handles a double tap by starting fast seek forward when it lands in the right half of the box
 * and rewind in the left half, ignoring it while fast seek is disabled.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

internal class FastSeekStartAction(
    private val boxScope: BoxWithConstraintsScope,
    private val fastSeekControlsState: FastSeekControlsState,
    private val fastSeekEnabled: State<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (fastSeekEnabled.value) {
            // The half width is an integer division: with maxWidth 1081 the split is 540, so x =
            // 540.0 counts as forward.
            if (offset.x >= boxScope.constraints.maxWidth / 2) {
                fastSeekControlsState.startFastSeekHandling(FastSeekDirection.FORWARD)
            } else {
                fastSeekControlsState.startFastSeekHandling(FastSeekDirection.REWIND)
            }
        }
    }
}

/*
 * Installs the player's tap detection on a pointer input scope. Double taps go to the fast-seek
 * start action and single taps go to the tap action. Both actions share the same box scope,
 * fast-seek state and enabled flag, so they split the width at the same point. The call suspends
 * while tap detection runs.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Suppress("UnusedBoxWithConstraintsScope")
internal suspend fun PointerInputScope.detectFastSeekTaps(
    boxScope: BoxWithConstraintsScope,
    fastSeekControlsState: FastSeekControlsState,
    fastSeekEnabled: State<Boolean>,
    shouldShowControlsIndefinitely: State<Boolean>,
    alpha: MutableState<Float>,
    coroutineScope: CoroutineScope,
    controlsJob: MutableState<Job?>
) {
    detectTapGestures(
        onDoubleTap = FastSeekStartAction(boxScope, fastSeekControlsState, fastSeekEnabled),
        onTap = FastSeekTapAction(
            fastSeekControlsState,
            boxScope,
            fastSeekEnabled,
            shouldShowControlsIndefinitely,
            alpha,
            coroutineScope,
            controlsJob
        )
    )
}

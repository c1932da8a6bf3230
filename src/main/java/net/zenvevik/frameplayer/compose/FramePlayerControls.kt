package net.zenvevik.frameplayer.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util
import java.util.Formatter
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.zenvevik.frameplayer.player.StreamPlayer

@Composable
fun BoxScope.FramePlayerControls(
    modifier: Modifier = Modifier,
    player: StreamPlayer,
    playPauseButton: @Composable BoxScope.(Boolean) -> Unit = {
        IconButton(modifier = Modifier.align(Alignment.Center),
            onClick = { playPauseClick(isPlaying = it, player = player) }) {
            playPauseIcon(isPlaying = it)
        }
    },
    header: @Composable RowScope.() -> Unit = {},
    fullScreenButton: (@Composable () -> Unit)? = null,
    fastSeekControls: @Composable BoxScope.(state: FastSeekControlsState) -> Unit = { state ->
        FastSeekControls(
            modifier = Modifier.matchParentSize(),
            state = state
        )
    },
    liveIndicator: @Composable (() -> Unit)? = null,
    timeBarStyle: SimpleTimeBarStyle = SimpleTimeBarStyle()
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    val scrubbing = remember { mutableStateOf(false) }
    val scrubbingPosition = remember { mutableStateOf(0L) }

    val state = player.stateFlow.collectAsState()
    val isPaused = player.isPausedFlow.collectAsState()
    val currentPosition = player.currentPositionFlow.collectAsState()
    val bufferedPosition = player.bufferedPositionFlow.collectAsState()
    val duration = player.durationFlow.collectAsState()
    val isPlayingAd = player.isPlayingAdFlow.collectAsState()

    // When true, the controls stay fully opaque whatever the fade state says. That covers state
    // values 0 and 3, a paused player and an available cast session. rememberUpdatedState lets the
    // long-lived pointerInput lambda read the latest value.
    val shouldShowControlsIndefinitely = rememberUpdatedState(
        state.value == 0 ||
                state.value == 3 ||
                isPaused.value ||
                player.isCastSessionAvailable()
    )
    // Fast seek needs a known duration. It is also off for the same states 0 and 3 that pin the
    // controls.
    val fastSeekEnabled =
        rememberUpdatedState(duration.value != C.TIME_UNSET && state.value != 0 && state.value != 3)

    val alpha = remember { mutableStateOf(0f) }
    val alphaAnimation = animateFloatAsState(alpha.value)
    val controlsJob = remember {
        mutableStateOf<Job?>(null)
    }

    // This only acts when the controls are fully shown. It also drops the pending auto-hide job so
    // that a stale timer cannot fire later.
    fun hideControls() {
        if (alpha.value == 1f) {
            alpha.value = 0f
            controlsJob.value?.cancel()
            controlsJob.value = null
        }
    }

    // Each call restarts the auto-hide timer. For example, a tap at 0 ms followed by another at
    // 3000 ms hides the controls at 8000 ms, not at 5000 ms.
    fun showControls() {
        if (alpha.value == 0f) {
            alpha.value = 1f
        }

        controlsJob.value?.cancel()
        controlsJob.value = coroutineScope.launch {
            delay(DEFAULT_SHOW_TIMEOUT)
            hideControls()
        }
    }

    val fastSeekControlsState = rememberFastSeekControlsState(player)
    // The auto-hide job is cancelled when this composable leaves composition or the context
    // changes. Otherwise it could touch state after disposal.
    DisposableEffect(context) {
        onDispose {
            controlsJob.value?.cancel()
        }
    }

    BoxWithConstraints(modifier = modifier.matchParentSize()) {
        Box(modifier = Modifier
            .fillMaxSize()
            .alpha(if (shouldShowControlsIndefinitely.value) 1.0f else alphaAnimation.value)
            .background(colorResource(R.color.frame_bg_overlay))
            .pointerInput(Unit) {
                detectTapGestures(
                    onDoubleTap = { pos ->
                        if (fastSeekEnabled.value) {
                            // minWidth comes from the BoxWithConstraints scope and is converted to
                            // pixels so it can be compared with the tap position, which is in
                            // pixels.
                            val containerWidth = minWidth.toPx()
                            when {
                                // Double taps split on the horizontal midpoint, with the left half
                                // rewinding and the right half fast-forwarding. A tap exactly on
                                // the midpoint matches neither branch and is ignored.
                                pos.x < (containerWidth / 2) -> {
                                    // The fast-seek counter is capped at 2. A third double tap on
                                    // the same half resets it to 0 and shows the controls again,
                                    // so double taps cycle 0, 1, 2, 0 on each side.
                                    if (fastSeekControlsState.rewindCounter < 2) {
                                        fastSeekControlsState.rewindCounter++
                                        hideControls() // Hide controls when fast-seek is shown
                                    } else {
                                        fastSeekControlsState.rewindCounter = 0
                                        showControls() // Show controls when fast-seek is hidden
                                    }
                                }

                                pos.x > (containerWidth / 2) -> {
                                    if (fastSeekControlsState.fastForwardCounter < 2) {
                                        fastSeekControlsState.fastForwardCounter++
                                        hideControls()
                                    } else {
                                        fastSeekControlsState.fastForwardCounter = 0
                                        showControls()
                                    }
                                }
                            }
                        }
                    },
                    onTap = {
                        if (alpha.value == 1f) {
                            hideControls()
                        } else if (!shouldShowControlsIndefinitely.value) { // Avoid re-showing controls if they should already be shown
                            showControls()
                        }
                    }
                )
            }) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                header()
            }

            playPauseButton(isPaused.value)


            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(start = 8.dp, end = 8.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                when {
                    duration.value != C.TIME_UNSET && !isPlayingAd.value -> {
                        // While scrubbing, the label follows the drag position rather than the
                        // playback position.
                        val formatPosition =
                            if (scrubbing.value) scrubbingPosition.value else currentPosition.value
                        val text = Util.getStringForTime(
                            formatBuilder, formatter, formatPosition
                        )
                        Text(
                            text = text,
                            modifier = Modifier.padding(start = 4.dp, end = 4.dp),
                            color = Color.White
                        )
                        val onScrubStart = remember(scrubbingPosition) {
                            { position: Long ->
                                scrubbingPosition.value = position
                            }
                        }
                        // Cancelling the job and forcing alpha to 1 keeps the controls from fading
                        // mid-drag. The timer restarts in onScrubEnd through showControls.
                        val onScrubMove = remember(scrubbing, scrubbingPosition, controlsJob, alpha) {
                            { position: Long ->
                                scrubbing.value = true
                                scrubbingPosition.value = position
                                // Keep the controls visible while scrubbing
                                controlsJob.value?.cancel()
                                alpha.value = 1f
                            }
                        }
                        SimpleTimeBar(
                            modifier = Modifier.weight(1f),
                            timeBarStyle = timeBarStyle,
                            position = currentPosition.value,
                            bufferedPosition = bufferedPosition.value,
                            duration = duration.value,
                            onScrubStart = onScrubStart,
                            onScrubMove = onScrubMove,
                            onScrubEnd = { position, canceled ->
                                scrubbing.value = false
                                scrubbingPosition.value = position
                                if (!canceled) {
                                    // A cancelled scrub leaves playback where it was. Only the
                                    // label position is updated.
                                    player.seekTo(position)
                                }
                                showControls()
                            },
                        )
                        Text(
                            text = Util.getStringForTime(
                                formatBuilder, formatter, duration.value
                            ),
                            modifier = Modifier.padding(start = 4.dp, end = 4.dp),
                            color = Color.White
                        )
                    }
                    // A live stream has no known duration. The indicator appears only when one is
                    // supplied and the player is not in state 0 or 3.
                    duration.value == C.TIME_UNSET && liveIndicator != null && state.value != 0 && state.value != 3 -> {
                        liveIndicator()
                        Spacer(Modifier.weight(1f))
                    }
                    else -> {
                        // This keeps the full-screen button pushed to the end of the row when
                        // there is no time bar.
                        Spacer(Modifier.weight(1f))
                    }
                }

                if (fullScreenButton != null) {
                    fullScreenButton()
                }
            }
        }

        // These controls are drawn outside the fading Box, so they are unaffected by the controls'
        // alpha.
        fastSeekControls(fastSeekControlsState)

        // This overlay exists only while the controls are faded out and not pinned. It is drawn
        // after the controls, so it takes the first tap and brings them back. While it is present,
        // taps never reach the pointerInput handler below, and neither do double taps.
        if (alpha.value == 0f && !shouldShowControlsIndefinitely.value) {
            Box(modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        showControls()
                    }
                ))
        }
    }
}

/**
 * formatBuilder and formatter are file-level and shared by every use, and they are only touched
 * from composition on the main thread. Util.getStringForTime resets the builder before each
 * format.
 */
private val formatBuilder = StringBuilder()

private val formatter = Formatter(formatBuilder, Locale.getDefault())

/**
 * This is the auto-hide delay in milliseconds.
 */
private const val DEFAULT_SHOW_TIMEOUT = 5000L

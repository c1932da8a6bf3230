/*
 * Draws a tap-to-show overlay of playback controls over a player: a header row, a center
 * play/pause button, a bottom row with position text, time bar, duration and an optional
 * fullscreen button, and fast-seek controls on top. Player flows are collected as Compose state,
 * so each emission recomposes the overlay. Visibility is an alpha value that is either 0 or 1 and
 * animates between them, unless some state forces full opacity. `showControls` sets alpha to 1 and
 * starts a hide timer, and `hideControls` clears it; both share the `controlsJob` holder with the
 * tap, scrub and show-click handlers, so each new show replaces the pending timer.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.zenvevik.frameplayer.R
import net.zenvevik.frameplayer.player.StreamPlayer

/**
 * Every slot has a default except header, fullscreen and live indicator. Those are drawn only if
 * given, and the header's default draws nothing.
 */
@Composable
fun BoxScope.FramePlayerControls(
    modifier: Modifier = Modifier,
    player: StreamPlayer,
    playPauseButton: @Composable BoxScope.(Boolean) -> Unit = {
        IconButton(modifier = Modifier.align(Alignment.Center),
            onClick = PlayPauseAction(isPaused = it, player = player)) {
            PlayPauseIcon(isPaused = it)
        }
    },
    header: @Composable RowScope.() -> Unit = {},
    fullScreenButton: (@Composable () -> Unit)? = null,
    fastSeekControls: @Composable BoxScope.(state: FastSeekControlsState) -> Unit = { state ->
        FrameFastSeekControls(
            modifier = Modifier.matchParentSize(),
            controlsState = state
        )
    },
    liveIndicator: @Composable (() -> Unit)? = null,
    timeBarStyle: SimpleTimeBarStyle = SimpleTimeBarStyle()
) {
    val context = LocalContext.current
    // Tied to this composition, so timers launched from it end when the controls leave the screen.
    val coroutineScope = rememberCoroutineScope()

    // Kept locally so the position label can follow the drag while the player still reports its
    // own position.
    val scrubbing = remember { mutableStateOf(false) }
    val scrubbingPosition = remember { mutableStateOf(0L) }

    val state = player.stateFlow.collectAsState()
    val isPaused = player.isPausedFlow.collectAsState()
    val currentPosition = player.currentPositionFlow.collectAsState()
    val bufferedPosition = player.bufferedPositionFlow.collectAsState()
    val duration = player.durationFlow.collectAsState()
    val isPlayingAd = player.isPlayingAdFlow.collectAsState()

    // Recomputed on every recomposition but kept in the same State object, so the long-lived
    // pointer handler reads the current value without restarting. For example, if the player is
    // paused, this is true and the overlay stays at full opacity.
    val shouldShowControlsIndefinitely = rememberUpdatedState(
        state.value == 0 ||
                state.value == 3 ||
                isPaused.value ||
                player.isCastSessionAvailable()
    )
    // Fast seek needs a known duration and a state other than 0 or 3.
    val fastSeekEnabled =
        rememberUpdatedState(duration.value != C.TIME_UNSET && state.value != 0 && state.value != 3)

    // Starts at 0, so the controls begin hidden unless something forces them visible.
    val alpha = remember { mutableStateOf(0f) }
    val alphaAnimation = animateFloatAsState(alpha.value)
    // Holds the pending auto-hide timer, or null when none is running.
    val controlsJob = remember {
        mutableStateOf<Job?>(null)
    }

    val fastSeekControlsState = rememberFastSeekControlsState(player)
    // Restarted whenever the context changes, and handed the same timer holder.
    DisposableEffect(context) { ControlsJobDisposable(controlsJob) }

    BoxWithConstraints(modifier = modifier.matchParentSize()) {
        Box(modifier = Modifier
            .fillMaxSize()
            .alpha(if (shouldShowControlsIndefinitely.value) 1.0f else alphaAnimation.value)
            .background(colorResource(R.color.frame_bg_overlay))
            .pointerInput(fastSeekControlsState) {
                detectFastSeekTaps(
                    boxScope = this@BoxWithConstraints,
                    fastSeekControlsState = fastSeekControlsState,
                    fastSeekEnabled = fastSeekEnabled,
                    shouldShowControlsIndefinitely = shouldShowControlsIndefinitely,
                    alpha = alpha,
                    coroutineScope = coroutineScope,
                    controlsJob = controlsJob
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
                    // Position, bar and duration are shown only when the length is known and no ad
                    // is playing.
                    duration.value != C.TIME_UNSET && !isPlayingAd.value -> {
                        // While scrubbing, the label shows the drag position, but the bar itself
                        // is still fed the player's position.
                        val formatPosition =
                            if (scrubbing.value) scrubbingPosition.value else currentPosition.value
                        // Uses the shared file-level builder and formatter. For example, 65000 ms
                        // formats as "01:05".
                        val text = Util.getStringForTime(
                            formatBuilder, formatter, formatPosition
                        )
                        Text(
                            text = text,
                            modifier = Modifier.padding(start = 4.dp, end = 4.dp),
                            color = Color.White
                        )
                        SimpleTimeBar(
                            modifier = Modifier.weight(1f),
                            style = timeBarStyle,
                            currentPosition = currentPosition.value,
                            bufferedPosition = bufferedPosition.value,
                            duration = duration.value,
                            onScrubStart = ScrubStarted(scrubbing, scrubbingPosition, controlsJob, alpha),
                            onScrubMove = ScrubPositionChanged(scrubbingPosition),
                            onScrubStop = ScrubFinished(
                                player, scrubbing, scrubbingPosition, coroutineScope, alpha, controlsJob
                            ),
                        )
                        Text(
                            text = Util.getStringForTime(
                                formatBuilder, formatter, duration.value
                            ),
                            modifier = Modifier.padding(start = 4.dp, end = 4.dp),
                            color = Color.White
                        )
                    }
                    // With no known length, the live indicator shows only if supplied and the
                    // state is neither 0 nor 3.
                    duration.value == C.TIME_UNSET && liveIndicator != null && state.value != 0 && state.value != 3 -> {
                        liveIndicator()
                        Spacer(Modifier.weight(1f))
                    }
                    else -> {
                        // The spacer keeps the fullscreen button pushed to the row's end in every
                        // branch.
                        Spacer(Modifier.weight(1f))
                    }
                }

                if (fullScreenButton != null) {
                    fullScreenButton()
                }
            }
        }

        // Drawn after the overlay, so it sits above it and receives input first.
        fastSeekControls(fastSeekControlsState)

        // While hidden, this transparent, ripple-free layer covers everything. Its click brings
        // the controls back, rather than reaching the buttons underneath.
        if (alpha.value == 0f && !shouldShowControlsIndefinitely.value) {
            Box(modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = ShowControlsAction(coroutineScope, alpha, controlsJob)
                ))
        }
    }
}

/**
 * One builder is shared by all time labels and instances, and it is rewritten on each format call.
 */
private val formatBuilder = StringBuilder()

private val formatter = Formatter(formatBuilder, Locale.getDefault())

/**
 * Milliseconds the controls stay up after the latest show.
 */
private const val DEFAULT_SHOW_TIMEOUT = 5000L

/**
 * Acts only when fully shown. It cancels and clears the timer, so a later show starts a fresh one.
 */
internal fun hideControls(alpha: MutableState<Float>, controlsJob: MutableState<Job?>) {
    if (alpha.value == 1f) {
        alpha.value = 0f
        controlsJob.value?.cancel()
        controlsJob.value = null
    }
}

/**
 * Always restarts the timer, even when already visible. Each call therefore extends visibility to
 * five seconds after the most recent call.
 */
internal fun showControls(
    coroutineScope: CoroutineScope,
    alpha: MutableState<Float>,
    controlsJob: MutableState<Job?>
) {
    if (alpha.value == 0f) {
        alpha.value = 1f
    }

    controlsJob.value?.cancel()
    // Stored so the next show or hide can cancel it. When it fires, `hideControls` clears the
    // holder.
    controlsJob.value = coroutineScope.launch {
        delay(DEFAULT_SHOW_TIMEOUT)
        hideControls(alpha, controlsJob)
    }
}

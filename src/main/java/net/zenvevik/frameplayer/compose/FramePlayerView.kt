/*
 * Hosts a player's playback view inside Compose, sized to the video's aspect ratio under a chosen
 * resize mode, and layers a black shutter, an optional thumbnail, the controls and a buffer
 * indicator over it. The player's state, pause, first-frame, cast and aspect-ratio flows are
 * collected as state, so each emission recomposes the overlays and may resize the video. One
 * playback view is remembered per context and attached to the player in a disposable effect. Pixel
 * sizes come from the box constraints and are converted to dp before being applied.
 */
package net.zenvevik.frameplayer.compose

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.math.abs
import net.zenvevik.frameplayer.player.FramePlayerPlaybackView
import net.zenvevik.frameplayer.player.StreamPlayer
import net.zenvevik.frameplayer.player.VideoResizeMode
import net.zenvevik.frameplayer.player.VideoSurfaceType

/**
 * Returns the view size unchanged when the ratios differ by at most 1%; otherwise one side is
 * recomputed from the other. Example: a 1000x1000 box with a 16:9 video gives a deformation of
 * about 0.78, so FIT yields 1000x562 and ZOOM yields 1777x1000. A null mode keeps the box size.
 */
private fun getDimensionsForResizeMode(
    resizeMode: VideoResizeMode?,
    aspectRatio: Float,
    width: Int,
    height: Int
): Pair<Int, Int> {
    var newWidth = width
    var newHeight = height
    val viewAspectRatio = width.toFloat() / height
    val aspectDeformation = (aspectRatio / viewAspectRatio) - 1
    // A 1.005 ratio in a square box gives 0.005, within tolerance, so the box size is kept.
    if (abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
        return newWidth to newHeight
    }

    when (resizeMode) {
        VideoResizeMode.FIXED_WIDTH -> {
            newHeight = (width / aspectRatio).toInt()
        }

        VideoResizeMode.FIXED_HEIGHT -> {
            newWidth = (height * aspectRatio).toInt()
        }

        VideoResizeMode.ZOOM -> {
            if (aspectDeformation > 0) {
                newWidth = (height * aspectRatio).toInt()
            } else {
                newHeight = (width / aspectRatio).toInt()
            }
        }

        VideoResizeMode.FIT -> {
            if (aspectDeformation > 0) {
                newHeight = (width / aspectRatio).toInt()
            } else {
                newWidth = (height * aspectRatio).toInt()
            }
        }

        else -> Unit
    }

    return newWidth to newHeight
}

/**
 * Render a player inside a Compose tree. Optionally show its controls inline.
 * On first compose, the view will attach StreamPlayer.
 */
@Composable
fun FramePlayerView(
    modifier: Modifier = Modifier,
    player: StreamPlayer,
    surfaceType: VideoSurfaceType? = VideoSurfaceType.SURFACE_VIEW,
    resizeMode: VideoResizeMode? = VideoResizeMode.FIT,
    thumbnail: (@Composable BoxScope.() -> Unit)? = null,
    bufferIndicator: @Composable () -> Unit = { FramePlayerCircularIndicator() },
    playerControls: @Composable BoxScope.() -> Unit = { FramePlayerControls(player = player) }
) {
    // In preview or inspection mode nothing is rendered, and no player is attached.
    if (LocalInspectionMode.current) {
        return
    }

    val context = LocalContext.current
    val density = LocalDensity.current

    val playerState by player.stateFlow.collectAsState()
    val isPaused by player.isPausedFlow.collectAsState()
    val firstFrameRendered by player.firstFrameRenderedFlow.collectAsState()
    val castEnabled by player.castEnabledFlow.collectAsState()

    // Buffer
    val shouldShowBuffering = playerState == 1
            && !isPaused

    // Thumbnail
    val shouldShowThumbnail = playerState == 0
            || playerState == 3
            || castEnabled

    // The shutter also stays up until the player reports its first rendered frame.
    val shouldShowShutter = shouldShowThumbnail || !firstFrameRendered

    val aspectRatio by player.aspectRatioFlow.collectAsState()

    // Only the context is a key, so later changes to surfaceType or resizeMode do not rebuild this
    // view.
    val playerView = remember(context) {
        FramePlayerPlaybackView(
            surfaceType = surfaceType,
            resizeMode = resizeMode,
            context = context
        ).apply {
            // The view fills whatever size the AndroidView below is given.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    // Attach and detach are tied to the same player and view, so a new player or view always
    // detaches the previous pair first.
    DisposableEffect(player, playerView) {
        player.attach(playerView)
        FramePlayerViewDisposable(player, playerView)
    }

    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        val maxWidth = constraints.maxWidth
        val maxHeight = constraints.maxHeight

        // Recomputed only when the aspect ratio or constraints change; Modifier.size needs dp, so
        // pixels are converted with the current density.
        val (dpWidth, dpHeight) = remember(aspectRatio, constraints) {
            val (width, height) = getDimensionsForResizeMode(
                resizeMode,
                aspectRatio.ratio,
                maxWidth,
                maxHeight
            )

            with(density) {
                width.toDp() to height.toDp()
            }
        }

        val videoSizeModifier = Modifier
            .size(dpWidth, dpHeight)

        // The factory hands back the remembered view, so the same instance is reused across
        // recompositions.
        AndroidView(
            factory = FramePlayerViewFactory(playerView),
            modifier = videoSizeModifier
        )

        // Children are drawn in order, so the shutter covers the video, the thumbnail sits over
        // the shutter, and the controls and buffer indicator stay on top.
        if (shouldShowShutter) {
            Box(
                modifier = Modifier.matchParentSize()
                    .background(Color.Black)
            )
        }

        if (thumbnail != null && shouldShowThumbnail) {
            Box(modifier = Modifier.matchParentSize()) {
                thumbnail.invoke(this)
            }
        }

        playerControls()

        // The indicator appears only for player state 1 while not paused.
        if (shouldShowBuffering) {
            bufferIndicator()
        }

    }


}

/**
 * Tolerance, as a fraction of the view's ratio, within which the video keeps the full box size.
 */
private const val MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f

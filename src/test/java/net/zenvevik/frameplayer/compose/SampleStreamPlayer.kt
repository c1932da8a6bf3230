package net.zenvevik.frameplayer.compose

import kotlinx.coroutines.flow.MutableStateFlow
import net.zenvevik.frameplayer.player.FramePlayerPlaybackView
import net.zenvevik.frameplayer.player.StreamPlayer
import net.zenvevik.frameplayer.player.VideoAspectRatio

/**
 * A small player of the host's own, as the library's caller hands one in, for the example and the
 * tests: ready (state 2) and playing, [position] into [duration]; seeks and play/pause change its
 * flows, attach and detach record the view.
 */
class SampleStreamPlayer(
    position: Long = 5_000L,
    duration: Long = 60_000L,
    ratio: Float = 16f / 9f
) : StreamPlayer {
    override val stateFlow = MutableStateFlow(2)
    override val isPausedFlow = MutableStateFlow(false)
    override val isPlayingAdFlow = MutableStateFlow(false)
    override val firstFrameRenderedFlow = MutableStateFlow(true)
    override val castEnabledFlow = MutableStateFlow(false)
    override val currentPositionFlow = MutableStateFlow(position)
    override val bufferedPositionFlow = MutableStateFlow(position)
    override val durationFlow = MutableStateFlow(duration)
    override val aspectRatioFlow = MutableStateFlow(VideoAspectRatio(ratio))

    var castSessionAvailable = false
    var attachedView: FramePlayerPlaybackView? = null

    /**
     * Reads the flow, so a seek shows at once in currentPosition.
     */
    override val currentPosition: Long
        get() = currentPositionFlow.value

    /**
     * No clamping: tests see exactly the position the controls asked for.
     */
    override fun seekTo(position: Long) {
        currentPositionFlow.value = position
    }

    override fun play() {
        isPausedFlow.value = false
    }

    override fun pause() {
        isPausedFlow.value = true
    }

    override fun attach(view: FramePlayerPlaybackView) {
        attachedView = view
    }

    override fun detach(view: FramePlayerPlaybackView) {
        // Only the view it holds is dropped, so a late detach of another view leaves the current
        // one attached.
        if (attachedView == view) attachedView = null
    }

    override fun isCastSessionAvailable(): Boolean = castSessionAvailable
}

package net.zenvevik.frameplayer.player

import kotlinx.coroutines.flow.StateFlow

/**
 * The player that the composables show and drive; the library's caller hands it in. States: 0 idle,
 * 1 buffering, 2 ready, 3 ended. Positions and durations are milliseconds; an unset duration is
 * `C.TIME_UNSET`.
 */
interface StreamPlayer {
    val stateFlow: StateFlow<Int>
    val isPausedFlow: StateFlow<Boolean>
    val isPlayingAdFlow: StateFlow<Boolean>
    val firstFrameRenderedFlow: StateFlow<Boolean>
    val castEnabledFlow: StateFlow<Boolean>
    val currentPositionFlow: StateFlow<Long>
    val bufferedPositionFlow: StateFlow<Long>
    /**
     * An unset duration shows the live indicator in place of the times and the time bar.
     */
    val durationFlow: StateFlow<Long>
    val aspectRatioFlow: StateFlow<VideoAspectRatio>

    /**
     * The playback position now, read when a fast seek starts from it.
     */
    val currentPosition: Long

    /**
     * Fast seeks pass a position already kept between 0 and the duration.
     */
    fun seekTo(position: Long)

    fun play()

    fun pause()

    /**
     * Renders the video into the view's surface from now on.
     */
    fun attach(view: FramePlayerPlaybackView)

    /**
     * Stops rendering into the view and drops the reference to it.
     */
    fun detach(view: FramePlayerPlaybackView)

    fun isCastSessionAvailable(): Boolean
}

package net.zenvevik.frameplayer.player

/**
 * The kind of surface the video is drawn into.
 */
enum class VideoSurfaceType {
    /**
     * A new type needs its own case in FramePlayerPlaybackView.
     */
    SURFACE_VIEW
}

package net.zenvevik.frameplayer.player

/**
 * How the video view is sized inside its box when the aspect ratios differ.
 */
enum class VideoResizeMode {
    /**
     * Under FIT, a ratio within 1% of the box's fills the box.
     */
    FIT,
    ZOOM,
    FIXED_WIDTH,
    FIXED_HEIGHT
}

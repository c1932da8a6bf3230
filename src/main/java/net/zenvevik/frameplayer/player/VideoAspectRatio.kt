package net.zenvevik.frameplayer.player

/**
 * Width over height of the video, e.g. 16:9 is 1.78.
 */
data class VideoAspectRatio(val ratio: Float)

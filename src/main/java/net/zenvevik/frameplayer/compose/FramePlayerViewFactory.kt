/*
 * AndroidView factory that ignores the given context and returns the same prebuilt playback view
 * on every call.
 */
package net.zenvevik.frameplayer.compose

import android.content.Context
import net.zenvevik.frameplayer.player.FramePlayerPlaybackView

internal class FramePlayerViewFactory(
    private val playerView: FramePlayerPlaybackView
) : (Context) -> FramePlayerPlaybackView {
    override fun invoke(context: Context): FramePlayerPlaybackView = playerView
}

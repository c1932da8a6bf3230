/*
 * Cleanup result for a Compose disposable effect: on disposal it detaches the held playback view
 * from the player.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.runtime.DisposableEffectResult
import net.zenvevik.frameplayer.player.FramePlayerPlaybackView
import net.zenvevik.frameplayer.player.StreamPlayer

internal class FramePlayerViewDisposable(
    private val player: StreamPlayer,
    private val playerView: FramePlayerPlaybackView
) : DisposableEffectResult {
    override fun dispose() {
        player.detach(playerView)
    }
}

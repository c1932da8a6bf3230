/*
 * Toggles playback. The paused flag is fixed at construction, so a stale instance repeats the old
 * choice.
 */
package net.zenvevik.frameplayer.compose

import net.zenvevik.frameplayer.player.StreamPlayer

internal class PlayPauseAction(
    private val isPaused: Boolean,
    private val player: StreamPlayer
) : () -> Unit {
    override fun invoke() {
        if (isPaused) {
            player.play()
        } else {
            player.pause()
        }
    }
}

/*
 * Ends a scrub by clearing the scrubbing flag, resetting the preview position to 0 and showing the
 * controls again. It seeks the player to the released position only when the scrub was not
 * canceled.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import net.zenvevik.frameplayer.player.StreamPlayer

internal class ScrubFinished(
    private val player: StreamPlayer,
    private val scrubbing: MutableState<Boolean>,
    private val scrubbingPosition: MutableState<Long>,
    private val coroutineScope: CoroutineScope,
    private val alpha: MutableState<Float>,
    private val controlsJob: MutableState<Job?>
) : (Long, Boolean) -> Unit {
    override fun invoke(position: Long, canceled: Boolean) {
        scrubbing.value = false
        scrubbingPosition.value = 0L
        showControls(coroutineScope, alpha, controlsJob)
        if (!canceled) {
            player.seekTo(position)
        }
    }
}

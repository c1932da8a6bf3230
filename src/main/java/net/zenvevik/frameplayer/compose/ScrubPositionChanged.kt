/*
 * Copies each dragged scrub position into shared state; the player is not sought here.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.runtime.MutableState

internal class ScrubPositionChanged(
    private val scrubbingPosition: MutableState<Long>
) : (Long) -> Unit {
    override fun invoke(position: Long) {
        scrubbingPosition.value = position
    }
}

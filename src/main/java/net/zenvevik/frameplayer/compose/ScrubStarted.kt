/*
 * Begins a scrub by marking scrubbing and recording the start position. It also cancels any
 * pending controls job and forces full opacity while the user drags.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class ScrubStarted(
    private val scrubbing: MutableState<Boolean>,
    private val scrubbingPosition: MutableState<Long>,
    private val controlsJob: MutableState<Job?>,
    private val alpha: MutableState<Float>
) : (Long) -> Unit {
    override fun invoke(position: Long) {
        scrubbing.value = true
        scrubbingPosition.value = position
        controlsJob.value?.cancel()
        alpha.value = 1f
    }
}

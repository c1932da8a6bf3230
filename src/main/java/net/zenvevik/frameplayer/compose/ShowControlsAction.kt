/*
 * Wraps showControls as a no-argument callback, binding the shared coroutine scope, alpha and
 * controls-job state.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ShowControlsAction(
    private val coroutineScope: CoroutineScope,
    private val alpha: MutableState<Float>,
    private val controlsJob: MutableState<Job?>
) : () -> Unit {
    override fun invoke() {
        showControls(coroutineScope, alpha, controlsJob)
    }
}

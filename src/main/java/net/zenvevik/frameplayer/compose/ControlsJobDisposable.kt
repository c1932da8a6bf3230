/*
 * Returned from a disposable effect, it cancels whatever job the shared controls-job holder
 * contains on disposal; an empty holder is skipped.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class ControlsJobDisposable(private val controlsJob: MutableState<Job?>) : DisposableEffectResult {
    override fun dispose() {
        controlsJob.value?.cancel()
    }
}

/*
 * Stateless factory that creates a new default ProgressBar for each context.
 */
package net.zenvevik.frameplayer.compose

import android.content.Context
import android.widget.ProgressBar

internal object ProgressBarFactory : (Context) -> ProgressBar {
    override fun invoke(context: Context): ProgressBar = ProgressBar(context)
}

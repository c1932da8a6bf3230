/*
 * Wraps ExoPlayer's DefaultTimeBar for Compose. Scrub start, move and stop events go through one
 * remembered listener to the caller's latest lambdas. On recomposition, the current position,
 * buffered position, duration and style colors are pushed into the view. The view itself is built
 * only once, in the factory, while the update block runs again whenever the values it reads
 * change.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.TimeBar

@Composable
public fun SimpleTimeBar(
        modifier: Modifier = Modifier,
        currentPosition: Long,
        bufferedPosition: Long,
        duration: Long,
        style: SimpleTimeBarStyle = SimpleTimeBarStyle(),
        onScrubMove: (position: Long) -> Unit,
        onScrubStart: (position: Long) -> Unit,
        onScrubStop: (position: Long, canceled: Boolean) -> Unit,
) {
    // The listener is created once, so it reads the latest callbacks through these states
    val updatedOnScrubMove by rememberUpdatedState(onScrubMove)
    val updatedOnScrubStart by rememberUpdatedState(onScrubStart)
    val updatedOnScrubStop by rememberUpdatedState(onScrubStop)

    // With no keys, remember keeps this same listener object across recompositions, so the one
    // instance attached in the factory stays valid without being removed or added again.
    val listener = remember {
        object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                updatedOnScrubStart(position)
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                updatedOnScrubMove(position)
            }

            /**
             * The canceled flag is passed through as received, so the caller can tell an aborted
             * scrub from a finished one.
             */
            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                updatedOnScrubStop(position, canceled)
            }
        }
    }

    // DefaultTimeBar takes packed ARGB ints, so each color goes through toArgb. Because they are
    // set in update, a new style instance takes effect on the next pass.
    AndroidView(
            factory = { context ->
                DefaultTimeBar(context).apply {
                    // The listener is added here rather than in update, so it is not added again
                    // on every recomposition.
                    addListener(listener)
                }
            },
            modifier = modifier,
            update = {
                it.setPosition(currentPosition)
                it.setBufferedPosition(bufferedPosition)
                it.setDuration(duration)

                it.setScrubberColor(style.scrubberColor.toArgb())
                it.setAdMarkerColor(style.adMarkerColor.toArgb())
                it.setPlayedAdMarkerColor(style.playedAdMarkerColor.toArgb())
                it.setPlayedColor(style.playedColor.toArgb())
                it.setBufferedColor(style.bufferedColor.toArgb())
                it.setUnplayedColor(style.unplayedColor.toArgb())

            },
    )
}

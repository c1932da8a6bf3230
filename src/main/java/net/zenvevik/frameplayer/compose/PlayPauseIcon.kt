/*
 * Draws the play image while paused and the pause image while playing, so the icon shows what a
 * tap would do; it has no content description.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import net.zenvevik.frameplayer.R

@Composable
internal fun PlayPauseIcon(isPaused: Boolean) {
    val toggleImage = if (isPaused) {
        painterResource(id = R.drawable.ic_player_play)
    } else {
        painterResource(id = R.drawable.ic_player_pause)
    }

    Image(
        painter = toggleImage,
        contentDescription = null
    )
}

/*
 * Shows a full-height overlay split into two equal halves, with a rewind indicator in the left
 * half or a forward indicator in the right, chosen by the state's fastSeekDirection and labelled
 * with its fastSeekAmount. rememberFastSeekControlsState ties a FastSeekControlsState to the
 * player and to a coroutine scope from the composition. Each indicator is an indeterminate
 * ProgressBar animated with a drawable, plus a white text label.
 */
package net.zenvevik.frameplayer.compose

import android.widget.ProgressBar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import net.zenvevik.frameplayer.R
import net.zenvevik.frameplayer.player.StreamPlayer

@Composable
public fun rememberFastSeekControlsState(player: StreamPlayer): FastSeekControlsState {
    val coroutineScope = rememberCoroutineScope()
    // Keyed on both player and scope, so a new player gives a fresh state object instead of
    // reusing one bound to the old player.
    return remember(player, coroutineScope) {
        FastSeekControlsState(
            coroutineScope = coroutineScope,
            player = player
        )
    }
}

@Composable
public fun FrameFastSeekControls(
    controlsState: FastSeekControlsState,
    modifier: Modifier = Modifier,
    rewind: @Composable (seekAmount: Long) -> Unit = { Rewind(it) },
    forward: @Composable (seekAmount: Long) -> Unit = { Forward(it) }
) {
    // Both boxes are always laid out, even when empty, so each indicator stays centred in its own
    // half.
    Row(modifier = modifier) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // For any direction other than REWIND or FORWARD, both halves stay empty.
            if (controlsState.fastSeekDirection == FastSeekDirection.REWIND) {
                rewind(controlsState.fastSeekAmount)
            }
        }
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            if (controlsState.fastSeekDirection == FastSeekDirection.FORWARD) {
                forward(controlsState.fastSeekAmount)
            }
        }
    }
}

@Composable
internal fun Rewind(seekAmount: Long) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        AnimationListProgress(resId = R.drawable.rewind)
        // Integer division truncates: a seekAmount of 10500 shows as 10.
        val text = stringResource(R.string.seek_duration, seekAmount / 1000)
        Text(text, modifier = Modifier.padding(top = 4.dp), color = Color.White)
    }
}

@Composable
internal fun Forward(seekAmount: Long) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        AnimationListProgress(resId = R.drawable.fast_foward)
        val text = stringResource(R.string.seek_duration, seekAmount / 1000)
        Text(text, modifier = Modifier.padding(top = 4.dp), color = Color.White)
    }
}

@Composable
private fun AnimationListProgress(modifier: Modifier = Modifier, resId: Int) {
    // The update lambda is remembered per resId, so AndroidView gets the same lambda across
    // recompositions until the drawable resource changes.
    AndroidView(factory = ProgressBarFactory, modifier = modifier, update = remember(resId) {
        { progress: ProgressBar ->
            progress.isIndeterminate = true
            // The drawable is loaded through the view's own context.
            progress.indeterminateDrawable = ContextCompat.getDrawable(progress.context, resId)
        }
    })
}

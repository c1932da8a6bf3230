package net.zenvevik.frameplayer.compose

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The default buffering indicator: an indeterminate white spinner.
 */
@Composable
fun FramePlayerCircularIndicator() {
    // Tests find it by its indeterminate progress semantics, so keep it indeterminate.
    CircularProgressIndicator(color = Color.White)
}

/*
 * Holds the six colors that SimpleTimeBar applies to the time bar. The bar segments default to
 * white, from fully opaque for played down to faint for unplayed, and the ad markers default to
 * yellow tones.
 */
package net.zenvevik.frameplayer.compose

import androidx.compose.ui.graphics.Color

public data class SimpleTimeBarStyle(
        val scrubberColor: Color = Color.White.copy(alpha = 1.0f),
        val playedColor: Color = Color.White.copy(alpha = 1.0f),
        val bufferedColor: Color = Color.White.copy(alpha = 0.8f),
        val unplayedColor: Color = Color.White.copy(alpha = 0.2f),
        val adMarkerColor: Color = Color(0xB3FFFF00),
        val playedAdMarkerColor: Color = Color.Yellow.copy(alpha = 0.2f),
)

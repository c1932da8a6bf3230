package net.zenvevik.frameplayer.player

import android.content.Context
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The Android view a player draws its video into; it holds the surface that [surfaceType] names,
 * filling the view. [resizeMode] is how the composable around it sizes it.
 */
class FramePlayerPlaybackView(
    val surfaceType: VideoSurfaceType?,
    val resizeMode: VideoResizeMode?,
    context: Context
) : FrameLayout(context) {
    /**
     * Null when no surface type is given.
     */
    val surfaceView: SurfaceView? = when (surfaceType) {
        // This when covers every enum value, so a new surface type will not compile until it gets
        // a case here.
        VideoSurfaceType.SURFACE_VIEW -> SurfaceView(context)
        null -> null
    }

    init {
        surfaceView?.let {
            // The surface fills the view, so it takes the size the resize mode gives the view.
            addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}

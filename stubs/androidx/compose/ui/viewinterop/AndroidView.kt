/*
 * Stand-in for Compose Android's AndroidView, which Compose for the JVM does not have. It creates the
 * view once with the factory and LocalContext, adds it under the Activity's content view when
 * LocalContext is an Activity (removing it on dispose), measures it with this composable's
 * constraints, lays it out at this composable's size and place, and runs update after each
 * composition. Compose does not draw the view.
 */
package androidx.compose.ui.viewinterop

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import kotlin.math.roundToInt

@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    update: (T) -> Unit = {}
) {
    val context = LocalContext.current
    val view = remember { factory(context) }
    DisposableEffect(view) {
        val parent = (context as? Activity)?.findViewById<ViewGroup>(android.R.id.content)
        parent?.addView(view)
        onDispose { parent?.removeView(view) }
    }
    // Unlike Compose Android, state read in update does not rerun it; only a recomposition does.
    SideEffect { update(view) }

    fun spec(min: Int, max: Int): Int = when {
        min == max -> MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY)
        max != Constraints.Infinity -> MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST)
        else -> MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
    }

    Layout(
        modifier = modifier.onGloballyPositioned { coordinates ->
            val position = coordinates.positionInRoot()
            val left = position.x.roundToInt()
            val top = position.y.roundToInt()
            val width = coordinates.size.width
            val height = coordinates.size.height
            // The same size and place in the layout params, so a layout pass of the content view
            // keeps them.
            view.layoutParams = FrameLayout.LayoutParams(width, height).apply {
                leftMargin = left
                topMargin = top
            }
            view.measure(spec(width, width), spec(height, height))
            view.layout(left, top, left + width, top + height)
        }
    ) { _, constraints ->
        view.measure(
            spec(constraints.minWidth, constraints.maxWidth),
            spec(constraints.minHeight, constraints.maxHeight)
        )
        layout(constraints.constrainWidth(view.measuredWidth), constraints.constrainHeight(view.measuredHeight)) {}
    }
}

package net.zenvevik.frameplayer.compose

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

/**
 * Sends the view a touch event of [action] at [x] on its middle line, as a finger would.
 */
fun View.touch(action: Int, x: Float) {
    val now = SystemClock.uptimeMillis()
    // The middle line keeps every touch inside the view's height.
    dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, height / 2f, 0))
}

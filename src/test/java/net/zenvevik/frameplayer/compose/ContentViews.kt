package net.zenvevik.frameplayer.compose

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * The views of [type] that AndroidView put under the Activity's content view.
 */
fun <T : View> Activity.contentViews(type: Class<T>): List<T> {
    val content = findViewById<ViewGroup>(android.R.id.content)!!
    // Only direct children are searched, so more deeply nested views are not found.
    return (0 until content.childCount).map(content::getChildAt).filterIsInstance(type)
}

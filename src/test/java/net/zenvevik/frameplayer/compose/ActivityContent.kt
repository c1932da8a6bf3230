package net.zenvevik.frameplayer.compose

import android.app.Activity
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import org.robolectric.Robolectric

/**
 * Composes [content] as an app's screen would: a Robolectric Activity is its LocalContext, and the
 * Android views it makes go under that Activity's content view. In an app, Compose and the views
 * share the main thread; the test's Compose runs on the AWT event thread, so that thread is given
 * the main Looper, and the Activity is created but not shown, as no window checks its thread. Time
 * moves only as the test advances it: left to itself, the test would run every pending delay, such
 * as the 5 s auto-hide, at each wait for idle.
 */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.setActivityContent(content: @Composable () -> Unit): Activity {
    // Only created: views can be added and measured without the Activity being started or shown.
    val activity = Robolectric.buildActivity(Activity::class.java).create().get()
    mainClock.autoAdvance = false
    runOnUiThread {
        // Looper.myLooper() reads this ThreadLocal, so Handlers and views made on the test's UI
        // thread get the main Looper.
        val looperField = Looper::class.java.getDeclaredField("sThreadLocal").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (looperField.get(null) as ThreadLocal<Looper>).set(Looper.getMainLooper())
    }
    setContent {
        CompositionLocalProvider(LocalContext provides activity, content = content)
    }
    // Returned so that tests can find the Android views under its content view.
    return activity
}

/*
 * Stand-in for Compose Android's LocalContext, which Compose for the JVM does not have: the Android
 * Context that the composables create their views with and look their resources up in. The host
 * (an app, or here a Robolectric Activity) provides it.
 */
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> {
    error("CompositionLocal LocalContext not present")
}

/*
 * Embeds a Cast media route button in Compose. AndroidView builds it once from a themed context
 * and registers it with the Cast framework.
 */
package net.zenvevik.frameplayer.compose

import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import net.zenvevik.frameplayer.R

@Composable
fun MediaRouteButton(modifier: Modifier = Modifier) {
    AndroidView(
        factory = { context ->
            val themedContext = ContextThemeWrapper(context, R.style.MediaButtonStyle)
            MediaRouteButton(themedContext).also { buttonView ->
                CastButtonFactory.setUpMediaRouteButton(context, buttonView)
            }
        },
        modifier = modifier
    )
}

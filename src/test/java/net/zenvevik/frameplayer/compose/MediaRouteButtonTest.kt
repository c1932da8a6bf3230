/*
 * Checks that the MediaRouteButton composable builds its cast button view on the MediaButtonStyle
 * theme.
 */
package net.zenvevik.frameplayer.compose

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import net.zenvevik.frameplayer.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MediaRouteButtonTest {
    @Test
    fun castButtonIsBuiltOnTheMediaButtonTheme() = runComposeUiTest {
        val activity = setActivityContent { MediaRouteButton() }
        // Lets the AndroidView effect put the button under the content view before the test looks
        // for it.
        waitForIdle()
        val button = activity.contentViews(androidx.mediarouter.app.MediaRouteButton::class.java).single()
        // Walks the button context's wrapper chain down to a context that is not a ContextWrapper,
        // collecting the style of each theme wrapper on the way.
        val themes = generateSequence<Context>(button.context) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<ContextThemeWrapper>()
            .map { it.themeResId }
        assertTrue(R.style.MediaButtonStyle in themes)
        // Cast finds no Google Play services here: its set-up logs that and returns.
        assertTrue(ShadowLog.getLogsForTag("CastContext").isNotEmpty())
    }
}

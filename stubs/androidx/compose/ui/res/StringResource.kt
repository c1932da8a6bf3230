/*
 * Stand-in for Compose Android's stringResource, which Compose for the JVM does not have: the string
 * is looked up and formatted for real in the resources of LocalContext.
 */
package androidx.compose.ui.res

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Unlike Compose Android, this formats even when given no arguments.
 */
@Composable
fun stringResource(@StringRes id: Int, vararg formatArgs: Any): String =
    LocalContext.current.resources.getString(id, *formatArgs)

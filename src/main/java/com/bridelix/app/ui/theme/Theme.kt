/*
 * Builds one light Material 3 colour scheme that sets only primary, secondary and tertiary, and
 * BrideLixTheme applies it. No dark scheme or dynamic colour is chosen here.
 */
package com.bridelix.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val BrideLixColors = lightColorScheme(
    primary = Color(0xFF0F766E),
    secondary = EmeraldAccent,
    tertiary = Color(0xFF2563EB)
)

/**
 * The app's MaterialTheme: a light scheme around teal and emerald.
 */
@Composable
fun BrideLixTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = BrideLixColors, content = content)
}

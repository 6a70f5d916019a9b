package com.bridelix.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's accent green, used for money coming in and for profit.
 */
val EmeraldAccent = Color(0xFF10B981)

/*
 * Shows a unit chip's text on one line and cuts an overlong label with an ellipsis.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun UnitChipLabel(boxLabel: String) {
    Text(boxLabel, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

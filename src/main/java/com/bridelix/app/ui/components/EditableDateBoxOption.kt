/*
 * Renders one option label at 13 sp, using the primary color and bold weight when it is selected
 * and the onSurface color with normal weight otherwise.
 */
package com.bridelix.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun EditableDateBoxOption(isSelected: Boolean, option: String) {
    Text(
        text = option,
        color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        fontSize = 13.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
    )
}

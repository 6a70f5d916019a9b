/*
 * Stretches the text across the whole chip so TextAlign.Center centres it in the chip rather than
 * in the text's own width, and keeps it to one line so a long label cannot wrap onto a second
 * line.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

/**
 * Centred letter of an item-size chip, bold while selected.
 */
@Composable
internal fun SizeOptionLabel(isSelected: Boolean, labelLetter: String) {
    Text(
        labelLetter,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        maxLines = 1
    )
}

/*
 * Renders the one-line caption for the custom-range picker button, centred across the full width
 * of its Row. The custom flag is fixed when the object is built, but the label is read from
 * observable state during composition, so a changed label recomposes the text.
 */
package com.bridelix.app.ui.screens.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class CustomRangeButtonLabel(
    private val isCustom: Boolean,
    private val customRangeLabel: State<String?>,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text =
                    if (isCustom && customRangeLabel.value != null) {
                        customRangeLabel.value!!
                    } else {
                        "📅 Pick ▾"
                    },
                fontSize = 11.sp,
                fontWeight = if (isCustom) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
            )
        }
    }
}

/*
 * Draws the centred, full-width "Today" caption for a range option. Because selectedRange is read
 * during composition, the text recomposes when the range changes. It is bold only while the
 * selection equals TODAY and normal for every other value.
 */
package com.bridelix.app.ui.screens.history

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

internal class TodayRangeLabel(private val selectedRange: State<SalesDateRange>) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Today",
            modifier = Modifier.fillMaxWidth(),
            fontSize = 12.sp,
            fontWeight = if (selectedRange.value == SalesDateRange.TODAY) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
        )
    }
}

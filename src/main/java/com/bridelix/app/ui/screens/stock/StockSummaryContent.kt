/*
 * Shows a summary string built by the caller as one label: semibold, primary-coloured and padded.
 * All its wording and numbers come from the caller.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun StockSummaryContent(summaryStr: String) {
    Text(
        summaryStr,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.primary
    )
}

/*
 * Formats the expiry timestamp with the formatter passed in from the screen and shows it under a
 * label, beside an event icon. The past-date check is redone on each recomposition against the
 * device clock. The row sets no click handling of its own.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The batch's expiry date; the card around it opens the date dialog. A date already past is shown
 * in the error colour.
 */
@Composable
fun ExpiryDateContent(dateFormatter: SimpleDateFormat, expiryTimestamp: State<Long>, viewModel: AddStockViewModel) {
    // Compares against the current instant, not the start of today. A timestamp earlier today,
    // such as today's midnight, therefore already shows in red. E.g. an expiry of 31/12/2027 00:00
    // stays in normal colour until that moment passes. The colour only changes when this
    // composable recomposes, not at that moment on its own.
    val isExpired = expiryTimestamp.value < System.currentTimeMillis()
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Event, contentDescription = null)
        Column(modifier = Modifier.padding(start = 12.dp)) {
            Text("Expiry Date", style = MaterialTheme.typography.labelMedium)
            Text(
                dateFormatter.format(Date(expiryTimestamp.value)),
                fontWeight = FontWeight.Bold,
                color = if (isExpired) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

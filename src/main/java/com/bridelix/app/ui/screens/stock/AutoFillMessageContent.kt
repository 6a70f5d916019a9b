/*
 * Lays out one row: a decorative icon, the view model's auto-fill message and a close button. A
 * null message is shown as empty text. Dismissing calls clearAutoFillMessage, so the row changes
 * only when the view model's message flow changes.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The scan result message with a close button that clears it.
 */
@Composable
fun AutoFillMessageContent(viewModel: AddStockViewModel, autoFillMessage: State<String?>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The null contentDescription makes the icon decorative, so accessibility services skip
        // it.
        Icon(Icons.Default.AutoAwesome, contentDescription = null, tint = MaterialTheme.colorScheme.onPrimaryContainer)
        // weight(1f) gives the text all the width the icon and button leave, which pushes the
        // close button to the row's end.
        Text(
            autoFillMessage.value ?: "",
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
        IconButton(onClick = { viewModel.clearAutoFillMessage() }) {
            Icon(Icons.Default.Close, contentDescription = "Dismiss")
        }
    }
}

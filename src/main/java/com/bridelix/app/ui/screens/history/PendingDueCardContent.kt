/*
 * Renders the inside of a pending-dues card as one full-width row. On the left, a column holds a
 * label and the outstanding total in rupees. On the right, a rounded surface in the error color
 * holds the pending-count badge. The total comes in as a ready-made Double, while the sale list is
 * handed on as a State to PendingCountBadge.
 */
package com.bridelix.app.ui.screens.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.bridelix.app.data.local.dao.SaleWithItems

import java.util.Locale

// Card body showing the total outstanding amount next to the pending-sales badge.
internal class PendingDueCardContent(
    val totalPendingAmount: Double,
    val pendingSales: State<List<SaleWithItems>>
) {
    /**
     * This is an extension on ColumnScope, so it can only be called from inside a Column's content
     * lambda.
     */
    @Composable
    fun ColumnScope.Content() {
        // SpaceBetween pushes the text column to the start and the badge to the end, and
        // CenterVertically lines the badge up with the two-line text.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Total Outstanding Udhar",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
                // Locale.US fixes a dot separator with no digit grouping, whatever the device
                // locale, so 1234.5 shows as ₹1234.50.
                Text(
                    text = "₹" + String.format(Locale.US, "%.2f", totalPendingAmount),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
            }
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.error
            ) {
                // The State object itself is passed on, not its current value.
                PendingCountBadge(pendingSales)
            }
        }
    }
}

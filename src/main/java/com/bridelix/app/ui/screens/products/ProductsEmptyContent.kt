/*
 * Renders a centred column saying that no products are listed, and picks its icon, tint, title and
 * message from the active filter in the UI state. Under LOW_STOCK and EXPIRING it also shows a
 * button that calls setFilter(ProductFilter.ALL) on the view model, which brings back the ALL
 * wording. Both state parameters are read through value inside the composable, so a change to the
 * filter, the expiry window or the query recomposes the text.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bridelix.app.ui.theme.EmeraldAccent

@Composable
fun ColumnScope.ProductsEmptyContent(
    viewModel: ProductsViewModel,
    uiState: State<FilteredProductsUiState>,
    query: State<String>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Read once so that the icon, the tint and both texts agree; the when expressions have no
        // else branch, so each one must cover every ProductFilter value.
        val activeFilter = uiState.value.activeFilter
        // Only LOW_STOCK and EXPIRING take the accent tint; ALL uses the theme's outline colour.
        Icon(
            imageVector = when (activeFilter) {
                ProductFilter.LOW_STOCK  -> Icons.Default.CheckCircle
                ProductFilter.EXPIRING   -> Icons.Default.Verified
                ProductFilter.ALL        -> Icons.Default.SearchOff
            },
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = if (activeFilter == ProductFilter.LOW_STOCK ||
                activeFilter == ProductFilter.EXPIRING)
                EmeraldAccent
            else MaterialTheme.colorScheme.outline
        )
        Text(
            text = when (activeFilter) {
                ProductFilter.LOW_STOCK  -> "No Low Stock Items!"
                ProductFilter.EXPIRING   -> "No Expiring Inventory!"
                ProductFilter.ALL        -> "No Products Found"
            },
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = when (activeFilter) {
                ProductFilter.LOW_STOCK  -> "All registered medicines meet or exceed their minimum threshold requirements."
                // The window comes from the UI state, so an expiryWindowDays of 30 reads as within
                // the next 30 days.
                ProductFilter.EXPIRING   -> "No active stock batches expire within the next ${uiState.value.expiryWindowDays} days."
                // A query that is empty or only whitespace counts as blank and shows the add hint;
                // any other query is quoted back, so abc gives No items match 'abc'.
                ProductFilter.ALL        -> if (query.value.isNotBlank())
                    "No items match '${query.value}'."
                else
                    "Tap '+' to register a new product."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        // Back to Full Inventory button
        if (uiState.value.activeFilter != ProductFilter.ALL) {
            // Not shown under ALL, where resetting the filter would change nothing.
            Button(
                onClick = { viewModel.setFilter(ProductFilter.ALL) },
                shape = RoundedCornerShape(12.dp)
            ) { Text("Back to Full Inventory") }
        }
    }
}

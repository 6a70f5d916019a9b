/*
 * Lays out a warning icon beside two lines about the matched product: its name in bold, then its
 * formatted stock with a note on what saving does. The icon and both lines are coloured
 * onErrorContainer. The row sets no background of its own and only pads itself by 10 dp.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.dao.ProductWithBatches

/**
 * Banner text for a product whose barcode is already registered; saving then updates that product
 * and adds the entered stock to it.
 */
@Composable
internal fun DuplicateWarningContent(duplicateProduct: ProductWithBatches) {
    Row(
        modifier = Modifier.padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon gets no content description because the bold line next to it already says the
        // product exists.
        Icon(Icons.Rounded.Warning, contentDescription = null, tint = MaterialTheme.colorScheme.onErrorContainer)
        Column {
            Text(
                "'${duplicateProduct.product.name}' already exists",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onErrorContainer
            )
            // formattedStock is shown as ProductWithBatches gives it, with no unit added here.
            Text(
                "Stock: ${duplicateProduct.formattedStock}. Saving updates it and adds the stock below.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onErrorContainer
            )
        }
    }
}

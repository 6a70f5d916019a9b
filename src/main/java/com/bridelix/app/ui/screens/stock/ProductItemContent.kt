/*
 * Renders one product as a bold name above a smaller line that joins the manufacturer with
 * formattedStock from ProductWithBatches. It sets no click handling of its own.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.dao.ProductWithBatches

/**
 * One product in the pick list: name, maker and current stock.
 */
@Composable
fun ProductItemContent(product: ProductWithBatches) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(product.product.name, fontWeight = FontWeight.Bold)
        // An empty manufacturer still prints the separator, giving a line such as " · Stock: …".
        Text(
            "${product.product.manufacturer} · Stock: ${product.formattedStock}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

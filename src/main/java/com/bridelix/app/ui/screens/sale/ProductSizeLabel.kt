/*
 * Shows a product's size as a single bold small label in the on-secondary-container colour.
 * Because the class is a composable function type, an instance serves as slot content, and the
 * product it reads is fixed when the object is built.
 */
package com.bridelix.app.ui.screens.sale

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.bridelix.app.data.local.dao.ProductWithBatches

class ProductSizeLabel(private val productWithBatches: ProductWithBatches) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // maxLines = 1 keeps a long size on one line. Padding is 6dp on the sides and 2dp above
        // and below.
        Text(
            text = "Size: ${productWithBatches.product.size}",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

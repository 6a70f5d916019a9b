/*
 * Shows the picked product as one row: the name, the manufacturer when not blank, and the current
 * stock on the left, with two text buttons on the right. Change calls clearSelectedProduct on the
 * view model. New only sets the shared flag, so the screen opens its registration dialog.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.dao.ProductWithBatches

/**
 * The chosen product with its current stock; Change goes back to the pick list and New registers
 * another product instead.
 */
@Composable
fun SelectedProductContent(
    selectedProduct: State<ProductWithBatches?>,
    viewModel: AddStockViewModel,
    isRegisterDialogOpen: MutableState<Boolean>
) {
    // Returns before any layout when no product is chosen, so nothing is drawn then.
    val item = selectedProduct.value ?: return
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column the width the two buttons leave, which keeps the
        // buttons at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(item.product.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // A blank manufacturer, such as one of only spaces, is left out rather than shown as
            // an empty line.
            if (item.product.manufacturer.isNotBlank()) {
                Text(item.product.manufacturer, style = MaterialTheme.typography.labelSmall)
            }
            Text("Current stock: ${item.formattedStock}", style = MaterialTheme.typography.bodySmall)
        }
        TextButton(onClick = { viewModel.clearSelectedProduct() }) { Text("Change") }
        TextButton(onClick = { isRegisterDialogOpen.value = true }) { Text("New") }
    }
}

/*
 * Supplies the icon and label placed inside a save button's row, with wording that follows the
 * current quantity mode.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.AddStockSaveContent(quantityMode: State<StockQuantityMode>) {
    // The icon has no content description because the text beside it already names the action.
    Icon(Icons.Default.Save, contentDescription = null)
    Spacer(Modifier.width(10.dp))
    // OVERWRITE gets the reset wording and every other mode gets the adding wording; maxLines 1
    // with an ellipsis truncates the label rather than wrapping it in a narrow row.
    Text(
        if (quantityMode.value == StockQuantityMode.OVERWRITE) "Reset & Set Stock Batch" else "Save Batch & Add Stock",
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.titleMedium
    )
}

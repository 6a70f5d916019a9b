package com.bridelix.app.ui.screens.stock

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the quantity field, naming the unit the number is counted in.
 */
@Composable
fun QuantityFieldLabel(unitLabel: String) {
    Text("Quantity ($unitLabel)")
}

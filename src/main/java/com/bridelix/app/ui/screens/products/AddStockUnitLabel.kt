/*
 * Field label reading "Add" followed by whatever unit label is passed.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun AddStockUnitLabel(addedUnitLabel: String) {
    Text("Add $addedUnitLabel")
}

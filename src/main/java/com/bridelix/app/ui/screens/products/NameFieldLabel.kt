/*
 * Label for the name field: Medicine Name for medicines, Item Name otherwise.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun NameFieldLabel(isMedicine: Boolean) {
    Text(if (isMedicine) "Medicine Name" else "Item Name")
}

/*
 * Leading icon of the name field, a medication symbol for medicines and a shopping bag for other
 * items, with no content description because it is decoration.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Medication
import androidx.compose.material.icons.rounded.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun NameFieldLeadingIcon(isMedicine: Boolean) {
    Icon(if (isMedicine) Icons.Rounded.Medication else Icons.Rounded.ShoppingBag, contentDescription = null)
}

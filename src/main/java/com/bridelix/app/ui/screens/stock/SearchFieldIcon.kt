package com.bridelix.app.ui.screens.stock

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Opens the scanner from the product search field; the screen closes it.
 */
@Composable
fun SearchFieldIcon(isCameraScannerOpen: MutableState<Boolean>) {
    IconButton(onClick = { isCameraScannerOpen.value = true }) {
        Icon(Icons.Default.QrCodeScanner, contentDescription = "Scan to find product")
    }
}

/*
 * Shows a barcode-scanner icon button whose click only sets the shared flag to true. Setting it
 * back to false is up to other holders of that MutableState.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun AddStockScannerButton(isCameraScannerOpen: MutableState<Boolean>) {
    IconButton(onClick = { isCameraScannerOpen.value = true }) {
        Icon(
            Icons.Default.QrCodeScanner,
            contentDescription = "Scan Barcode",
            tint = MaterialTheme.colorScheme.onPrimaryContainer
        )
    }
}

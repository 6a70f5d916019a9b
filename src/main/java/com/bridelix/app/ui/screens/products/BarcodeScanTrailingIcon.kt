package com.bridelix.app.ui.screens.products

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Only opens the dialog's scanner; the dialog closes it and fills the barcode.
 */
@Composable
internal fun BarcodeScanTrailingIcon(isDialogCameraScannerOpen: MutableState<Boolean>) {
    IconButton(onClick = { isDialogCameraScannerOpen.value = true }) {
        Icon(Icons.Rounded.QrCodeScanner, contentDescription = "Scan Barcode")
    }
}

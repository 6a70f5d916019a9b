/*
 * Holds every field of the product form as remembered state, passes those states to
 * AddEditProductDialogContent for editing, and builds a ProductEntity only when Save passes its
 * checks. The duplicate lookup runs again on every recomposition from the current barcode text, so
 * typing or scanning a barcode changes which product a save targets. The scanner dialog is
 * composed next to the alert dialog, writes straight into the barcode state and closes itself
 * after one scan.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.bridelix.app.barcode.BarcodeScannerDialog
import com.bridelix.app.data.local.dao.ProductWithBatches
import com.bridelix.app.data.local.entity.ProductEntity

/**
 * The add/edit product dialog around [AddEditProductDialogContent], filled from [editingProduct]
 * or, for a new product, with [initialBarcode]. A new product whose barcode is already in
 * [products] shows the duplicate banner and is saved onto that product. Save checks the prices
 * and hands [onSave] the product and its new total stock (current stock plus the added quantity).
 */
@Composable
internal fun AddEditProductDialog(
    editingProduct: ProductWithBatches?,
    initialBarcode: String,
    products: List<ProductWithBatches>,
    onDismiss: () -> Unit,
    onSave: (product: ProductEntity, stockQty: Int) -> Unit
) {
    // All states below are remembered without keys, so they take their starting values from p only
    // when the dialog first enters composition.
    val p = editingProduct?.product
    val isDialogCameraScannerOpen = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf(p?.name ?: "") }
    val mfg = remember { mutableStateOf(p?.manufacturer ?: "") }
    val barcode = remember { mutableStateOf(p?.barcode ?: initialBarcode) }
    val mrpStr = remember { mutableStateOf(p?.mrp?.toString() ?: "") }
    val sellPriceStr = remember { mutableStateOf(p?.sellingPrice?.toString() ?: "") }
    val thresholdStr = remember { mutableStateOf(p?.lowStockThreshold?.toString() ?: "10") }
    val addStockQtyStr = remember { mutableStateOf("") }
    // Pack counts start at 1 for a new product, and saving turns anything under 1, or unparsable,
    // back into 1, so "0" is stored as 1.
    val tabsPerBoxStr = remember { mutableStateOf(p?.tabsPerBox?.toString() ?: "1") }
    val tabletsPerTabStr = remember { mutableStateOf(p?.tabletsPerTab?.toString() ?: "1") }
    // Only general items carry a size, so a stored size marks a general item.
    val isMedicine = remember { mutableStateOf(p?.size == null) }
    val selectedSize = remember { mutableStateOf(p?.size ?: "") }
    // The multi-unit switch starts on only for a saved product whose box or tab count is above 1;
    // a new product starts with it off.
    val isMultiUnitPackaging = remember { mutableStateOf(p != null && (p.tabsPerBox > 1 || p.tabletsPerTab > 1)) }
    val mrpError = remember { mutableStateOf(false) }
    val sellPriceError = remember { mutableStateOf(false) }

    val typedBarcode = barcode.value.trim()
    // The lookup runs only while adding and ignores case, so "abc123" matches a stored "ABC123";
    // if several products share the code, the first in the list wins.
    val duplicateProduct = if (editingProduct == null && typedBarcode.isNotEmpty()) {
        products.firstOrNull { it.product.barcode.equals(typedBarcode, ignoreCase = true) }
    } else null

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (editingProduct != null) "Edit Product" else "Add Product") },
        text = {
            AddEditProductDialogContent(
                editingProduct, duplicateProduct, isDialogCameraScannerOpen, name, mfg, barcode, mrpStr,
                sellPriceStr, thresholdStr, addStockQtyStr, tabsPerBoxStr, tabletsPerTabStr, isMedicine,
                selectedSize, isMultiUnitPackaging, mrpError.value, sellPriceError.value
            )
        },
        confirmButton = {
            Button(
                onClick = {
                    val mrp = mrpStr.value.trim().toDoubleOrNull()
                    val sellPrice = sellPriceStr.value.trim().toDoubleOrNull()
                    mrpError.value = mrp == null || mrp <= 0
                    // A sell price above the MRP is not allowed.
                    sellPriceError.value = sellPrice == null || sellPrice <= 0 || (mrp != null && sellPrice > mrp)
                    if (!mrpError.value && !sellPriceError.value) {
                        // target decides the saved id: the edited product, else the duplicate,
                        // else none, which gives id 0 and makes the caller treat the save as a new
                        // product. Example: existing stock 30 with "12" entered gives stockQty 42,
                        // and an unreadable quantity adds 0. mrp and sellPrice are non-null here
                        // because a null value sets its error flag.
                        val target = editingProduct ?: duplicateProduct
                        onSave(
                            ProductEntity(
                                id = target?.product?.id ?: 0L,
                                barcode = typedBarcode.ifEmpty { null },
                                name = name.value.trim(),
                                manufacturer = mfg.value.trim(),
                                mrp = mrp!!,
                                sellingPrice = sellPrice!!,
                                lowStockThreshold = thresholdStr.value.trim().toIntOrNull() ?: 10,
                                tabsPerBox = tabsPerBoxStr.value.trim().toIntOrNull()?.coerceAtLeast(1) ?: 1,
                                tabletsPerTab = tabletsPerTabStr.value.trim().toIntOrNull()?.coerceAtLeast(1) ?: 1,
                                size = if (isMedicine.value) null else selectedSize.value
                            ),
                            (target?.totalStock ?: 0) + (addStockQtyStr.value.trim().toIntOrNull() ?: 0)
                        )
                    }
                },
                enabled = name.value.isNotBlank()
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )

    // The barcode field's scan icon opens this scanner. A scanned code replaces the typed barcode,
    // which also runs the duplicate check again.
    if (isDialogCameraScannerOpen.value) {
        BarcodeScannerDialog(
            onDismiss = { isDialogCameraScannerOpen.value = false },
            onBarcodeScanned = { code ->
                barcode.value = code
                isDialogCameraScannerOpen.value = false
            }
        )
    }
}

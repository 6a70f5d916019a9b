/*
 * Collects the view model's flows into Compose state, keeps local UI state with remember, and
 * passes both to AddStockScreenBody inside a Scaffold whose top bar holds back navigation and the
 * scanner button. Three dialogs are drawn after the Scaffold, each shown while its remembered flag
 * is true: product registration, typed expiry entry and the camera scanner. The flags are handed
 * down as MutableState, so child composables can open a dialog that this function then shows and
 * closes. The stock entry fields live in the view model, so registration, expiry and scanned codes
 * all go back through its methods.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import com.bridelix.app.barcode.BarcodeScannerDialog
import com.bridelix.app.ui.screens.products.AddEditProductDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Brings stock in: pick, register or scan a product, then enter its batch. The route's barcode
 * and product id reach [AddStockViewModel] through its SavedStateHandle. [onDone] runs after a
 * batch is saved.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddStockScreen(
    onBack: () -> Unit,
    onDone: () -> Unit,
    viewModel: AddStockViewModel = hiltViewModel()
) {
    // allProducts and scannedGtin are unwrapped with by because this function reads them itself.
    // The other flows stay as State objects and are read inside the child composables they are
    // passed to.
    val allProducts by viewModel.allProducts.collectAsState()
    val scannedGtin by viewModel.scannedGtin.collectAsState()
    val selectedProduct = viewModel.selectedProduct.collectAsState()
    val batchNumber = viewModel.batchNumber.collectAsState()
    val purchasePrice = viewModel.purchasePrice.collectAsState()
    val quantity = viewModel.quantity.collectAsState()
    val quantityMode = viewModel.quantityMode.collectAsState()
    val expiryTimestamp = viewModel.expiryTimestamp.collectAsState()
    val isSaving = viewModel.isSaving.collectAsState()
    val autoFillMessage = viewModel.autoFillMessage.collectAsState()

    // These use plain remember, not rememberSaveable, so these flags and texts reset if the
    // composition is recreated. The entry fields held by the view model do not.
    val isRegisterDialogOpen = remember { mutableStateOf(false) }
    val productSearchText = remember { mutableStateOf("") }
    val isCameraScannerOpen = remember { mutableStateOf(false) }
    // Set to true after the registration dialog saves. Here it is only passed on to the body.
    val isNewlyRegisteredProduct = remember { mutableStateOf(false) }
    // Holds the raw text typed into the expiry dialog. It is parsed again on each recomposition
    // while the dialog is open.
    val manualExpiryText = remember { mutableStateOf("") }
    val isDatePickerOpen = remember { mutableStateOf(false) }
    // Not lenient, so a typed 31/02 is refused rather than rolled into March.
    val dateFormatter = remember { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply { isLenient = false } }

    // The query is trimmed, so a query of only spaces lists every product. Otherwise a product
    // matches when its name, manufacturer or barcode contains the query, ignoring case. A null
    // barcode yields null, and == true turns that into no match. E.g. "8901" keeps a product whose
    // barcode contains 8901 even when its name does not.
    val search = productSearchText.value.trim()
    val filteredProducts = if (search.isEmpty()) allProducts else allProducts.filter {
        it.product.name.contains(search, ignoreCase = true) ||
            it.product.manufacturer.contains(search, ignoreCase = true) ||
            it.product.barcode?.contains(search, ignoreCase = true) == true
    }

    // AddStockScreenBody returns a function of the content padding, which is called here with the
    // Scaffold's padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Add Stock") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = { AddStockScannerButton(isCameraScannerOpen) }
            )
        }
    ) { padding ->
        AddStockScreenBody(
            filteredProducts, viewModel, dateFormatter, expiryTimestamp, onDone, autoFillMessage,
            selectedProduct, isRegisterDialogOpen, productSearchText, isCameraScannerOpen,
            isNewlyRegisteredProduct, batchNumber, purchasePrice, quantity, quantityMode,
            manualExpiryText, isDatePickerOpen, isSaving
        )(padding)
    }

    // On save, the dialog's product is split into its fields for registerNewProduct, and the
    // second save argument is ignored. The dialog gets an empty products list. The
    // newly-registered flag is set before the dialog closes.
    if (isRegisterDialogOpen.value) {
        // The same form as on Products, with the last scanned code filled in.
        AddEditProductDialog(
            editingProduct = null,
            initialBarcode = scannedGtin,
            products = emptyList(),
            onDismiss = { isRegisterDialogOpen.value = false },
            onSave = { product, _ ->
                viewModel.registerNewProduct(
                    name = product.name,
                    manufacturer = product.manufacturer,
                    barcode = product.barcode,
                    mrp = product.mrp,
                    sellingPrice = product.sellingPrice,
                    lowStockThreshold = product.lowStockThreshold,
                    tabsPerBox = product.tabsPerBox,
                    tabletsPerTab = product.tabletsPerTab,
                    size = product.size
                )
                isNewlyRegisteredProduct.value = true
                isRegisterDialogOpen.value = false
            }
        )
    }

    if (isDatePickerOpen.value) {
        // Parsed on every recomposition while the dialog is open. Trimmed text that the strict
        // dd/MM/yyyy format rejects throws ParseException and becomes null. Null marks the field
        // in error and disables Set, and the !! in Set's onClick relies on that. E.g. 31/12/2027
        // gives that day's midnight in the default time zone as epoch millis, while 31/02/2027 or
        // an empty field gives null.
        val typedExpiry = try {
            dateFormatter.parse(manualExpiryText.value.trim())?.time
        } catch (e: ParseException) {
            null
        }
        AlertDialog(
            onDismissRequest = { isDatePickerOpen.value = false },
            title = { Text("Expiry Date") },
            text = {
                OutlinedTextField(
                    value = manualExpiryText.value,
                    onValueChange = { manualExpiryText.value = it },
                    label = { Text("DD/MM/YYYY") },
                    isError = typedExpiry == null,
                    singleLine = true
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.onExpiryDateChange(typedExpiry!!)
                        isDatePickerOpen.value = false
                    },
                    enabled = typedExpiry != null
                ) { Text("Set") }
            },
            dismissButton = { TextButton(onClick = { isDatePickerOpen.value = false }) { Text("Cancel") } }
        )
    }

    // The scanner flag is cleared before the code goes to processScannedBarcode. How the code is
    // matched to a product is decided in the view model.
    if (isCameraScannerOpen.value) {
        BarcodeScannerDialog(
            onDismiss = { isCameraScannerOpen.value = false },
            onBarcodeScanned = { code ->
                isCameraScannerOpen.value = false
                viewModel.processScannedBarcode(code)
            }
        )
    }
}

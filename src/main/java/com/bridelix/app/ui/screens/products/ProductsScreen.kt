/*
 * Connects the product list to ProductsViewModel. It collects the view model's flows for list
 * state, search text, the add-dialog flag, the product being edited and the last scanned barcode,
 * and turns taps and typing into view model calls. The route's filter and open-add flag are
 * applied once; after that the pills, search and add/edit dialog all run through view model state.
 * Only the pending delete is held locally. A dialog save is unpacked field by field into
 * saveProduct, and only a brand-new product carries on to Add Stock.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.bridelix.app.data.local.dao.ProductWithBatches

/**
 * The product list: search, the All / Low stock / Expiring pills with their counts, the rows, the
 * add/edit dialog and the delete confirmation. A new product goes on to Add Stock through
 * [onAddStock] with its barcode and id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductsScreen(
    filter: String,
    openAddSheet: Boolean,
    onAddStock: (String, Long) -> Unit,
    onBack: () -> Unit,
    viewModel: ProductsViewModel = hiltViewModel()
) {
    // uiState and query stay as State objects rather than delegated values because
    // ProductsEmptyContent takes the State holders themselves.
    val uiState = viewModel.uiState.collectAsState()
    val query = viewModel.searchQuery.collectAsState()
    val isAddDialogOpen by viewModel.isAddDialogOpen.collectAsState()
    val editingProduct by viewModel.editingProduct.collectAsState()
    val scannedBarcode by viewModel.scannedBarcode.collectAsState()
    // Non-null while the delete confirmation shows. It uses plain remember, not rememberSaveable
    // like routeApplied, so it is lost once the screen leaves composition.
    val productToDelete = remember { mutableStateOf<ProductWithBatches?>(null) }

    // The route is applied once per back stack entry: the flag is saved with the entry, so coming
    // back from Add Stock neither resets the chosen pill nor reopens the add dialog.
    var routeApplied by rememberSaveable { mutableStateOf(false) }
    // A Unit key runs the block each time the screen enters composition, including the return from
    // Add Stock; only the saved flag keeps it from applying the route twice.
    LaunchedEffect(Unit) {
        if (!routeApplied) {
            routeApplied = true
            viewModel.setFilterFromRoute(filter)
            if (openAddSheet) viewModel.openAddDialog()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Products") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { viewModel.openAddDialog() }) {
                Icon(Icons.Default.Add, contentDescription = "Add Product")
            }
        }
    ) { padding ->
        val state = uiState.value
        // state, read once just above, feeds both the pills and the list, so both show the same
        // snapshot within a recomposition.
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            OutlinedTextField(
                value = query.value,
                onValueChange = { viewModel.onSearchQueryChange(it) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                label = { Text("Search products") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true
            )
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each pill's count comes from its own state field rather than from the size of
                // state.products. Tapping a pill calls setFilter with the enum, while the route
                // goes through setFilterFromRoute with its string.
                listOf(
                    ProductFilter.ALL to "All (${state.totalCount})",
                    ProductFilter.LOW_STOCK to "Low stock (${state.lowStockCount})",
                    ProductFilter.EXPIRING to "Expiring (${state.expiringCount})"
                ).forEach { (pill, label) ->
                    FilterChip(
                        selected = state.activeFilter == pill,
                        onClick = { viewModel.setFilter(pill) },
                        label = { Text(label) },
                        shape = RoundedCornerShape(10.dp)
                    )
                }
            }
            // When state.products is empty, ProductsEmptyContent takes the list's place and is
            // handed the view model and the two State holders.
            if (state.products.isEmpty()) {
                ProductsEmptyContent(viewModel, uiState, query)
            } else {
                // The bottom padding keeps the last row clear of the add button.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(bottom = 80.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Rows are keyed by product id so each row keeps its composition as the list
                    // changes. LazyColumn throws if two items share a key, so ids in
                    // state.products must be unique.
                    items(state.products, key = { it.product.id }) { item ->
                        ProductItemCard(
                            item, state.expiryWindowDays, state.activeFilter, state.userRole,
                            OpenEditDialogAction(viewModel, item),
                            OpenAddStockAction(onAddStock, item),
                            DeleteProductAction(item, productToDelete)
                        )
                    }
                }
            }
        }
    }

    // The dialog gets allUnfilteredProducts, not the shown list, so its duplicate-barcode check
    // also finds products hidden by the search or the active pill. isNew follows the dialog's id
    // rule: id is 0 only when the dialog is neither editing nor matching a duplicate. Saving onto
    // a duplicate barcode therefore updates that product and does not go on to Add Stock. Example:
    // a new product saved and given id 42 calls onAddStock with its barcode (or an empty string
    // when it has none) and 42.
    if (isAddDialogOpen) {
        AddEditProductDialog(
            editingProduct = editingProduct,
            initialBarcode = scannedBarcode ?: "",
            products = uiState.value.allUnfilteredProducts,
            onDismiss = { viewModel.closeAddDialog() },
            onSave = { product, stockQty ->
                val isNew = product.id == 0L
                viewModel.saveProduct(
                    id = product.id,
                    barcode = product.barcode,
                    name = product.name,
                    manufacturer = product.manufacturer,
                    mrp = product.mrp,
                    sellingPrice = product.sellingPrice,
                    lowStockThreshold = product.lowStockThreshold,
                    tabsPerBox = product.tabsPerBox,
                    tabletsPerTab = product.tabletsPerTab,
                    size = product.size,
                    stockQty = stockQty,
                    isNewProduct = isNew,
                    // A new product's stock comes in the next step, on Add Stock.
                    onSuccess = { id -> if (isNew) onAddStock(product.barcode ?: "", id) }
                )
            }
        )
    }

    // Confirm deletes by id and then clears the pending item, which closes the dialog; dismissing
    // or Cancel only clear it, so nothing is deleted.
    productToDelete.value?.let { item ->
        AlertDialog(
            onDismissRequest = { productToDelete.value = null },
            title = { Text("Delete Product?") },
            text = { Text("'${item.product.name}' and its stock will be removed.") },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.deleteProduct(item.product.id)
                        productToDelete.value = null
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { productToDelete.value = null }) { Text("Cancel") } }
        )
    }
}

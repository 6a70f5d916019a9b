/*
 * Backs the products screen by merging a search query, a filter pill and app settings into one UI
 * state that lists products and counts those with low stock or expiring batches. The query picks
 * the source flow, either all products or search results, and flatMapLatest drops the previous
 * source on every query change before the filter and settings are combined in. Dialog state (open
 * flag, edited product, scanned barcode) is shared: the open methods set it, saveProduct reads the
 * edited product, and only then does closeAddDialog clear it. Creation also starts a cloud sync on
 * the IO dispatcher.
 */
package com.bridelix.app.ui.screens.products

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridelix.app.data.local.dao.ProductWithBatches
import com.bridelix.app.data.local.entity.ProductEntity
import com.bridelix.app.data.local.repository.ProductRepository
import com.bridelix.app.data.local.repository.SettingsRepository
import com.bridelix.app.data.sync.SyncState
import com.bridelix.app.data.sync.TursoSyncManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ProductsViewModel @Inject constructor(
    private val productRepository: ProductRepository,
    private val settingsRepository: SettingsRepository,
    private val tursoSyncManager: TursoSyncManager,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    // Expose syncState StateFlow
    val syncState: StateFlow<SyncState> = tursoSyncManager.syncState

    init {
        // Make sure products are active, then sync with the cloud database
        viewModelScope.launch(Dispatchers.IO) {
            // Both calls run in one coroutine, so the sync starts only after
            // ensureProductsAreActive returns.
            productRepository.ensureProductsAreActive()
            tursoSyncManager.performTursoSync()
        }
    }

    /**
     * Filter name passed as the "filter" navigation argument, "ALL" when absent.
     */
    private val initialFilterArg: String = savedStateHandle.get<String>("filter") ?: "ALL"

    // --- UI states ---
    private val _activeFilter = MutableStateFlow(
        try {
            // Uppercasing lets "low_stock" match LOW_STOCK; any name that is not a ProductFilter
            // constant throws and falls back to ALL.
            ProductFilter.valueOf(initialFilterArg.uppercase())
        } catch (e: Exception) {
            ProductFilter.ALL
        }
    )
    val activeFilter: StateFlow<ProductFilter> = _activeFilter.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _isAddDialogOpen = MutableStateFlow(false)
    val isAddDialogOpen: StateFlow<Boolean> = _isAddDialogOpen.asStateFlow()

    private val _editingProduct = MutableStateFlow<ProductWithBatches?>(null)
    val editingProduct: StateFlow<ProductWithBatches?> = _editingProduct.asStateFlow()

    private val _scannedBarcode = MutableStateFlow<String?>(null)
    val scannedBarcode: StateFlow<String?> = _scannedBarcode.asStateFlow()

    // --- Main Combined Flow ---
    val uiState: StateFlow<FilteredProductsUiState> = _searchQuery
        .flatMapLatest { query ->
            if (query.isBlank()) {
                // A blank query such as "   " also lists every product instead of searching.
                productRepository.getAllProductsWithBatches()
            } else {
                productRepository.searchProducts(query)
            }
        }
        .flowOn(Dispatchers.IO)
        .combine(_activeFilter) { products, filter ->
            products to filter
        }
        .combine(settingsRepository.getSettingsFlow()) { (products, filter), settings ->
            val globalThreshold = settings?.defaultLowStockThreshold ?: 10
            // Missing settings fall back to a 10-unit threshold, a 60-day window and the
            // SUPER_ADMIN role.
            val alertWindowDays = settings?.expiryAlertWindowDays ?: 60
            val role = settings?.loggedInUserRole ?: "SUPER_ADMIN"
            // The Long literals keep the product in Long; 60 days adds 5,184,000,000 ms to the
            // current time.
            val alertThresholdMillis = System.currentTimeMillis() + (alertWindowDays * 24L * 60L * 60L * 1000L)

            // Define filter category groups
            val lowStockProducts = products.filter { item ->
                val effectiveThreshold = if (item.product.lowStockThreshold > 0) item.product.lowStockThreshold else globalThreshold
                // A product threshold of 0 or less uses the global one; with threshold 0, global
                // 10 and stock 10, the product counts as low because the test is inclusive.
                item.totalStock <= effectiveThreshold
            }

            // A batch counts when it still has quantity and expires on or before the window end,
            // which includes already expired batches; empty batches never count.
            val expiringProducts = products.filter { item ->
                item.batches.any { batch ->
                    batch.quantity > 0 && batch.expiryDate <= alertThresholdMillis
                }
            }

            // Filter the displayed list by the selected filter pill
            val filteredProducts = when (filter) {
                ProductFilter.ALL -> products
                ProductFilter.LOW_STOCK -> lowStockProducts
                ProductFilter.EXPIRING -> expiringProducts
            }

            // The counts come from the unfiltered list, so each pill shows its total whichever
            // filter is selected.
            FilteredProductsUiState(
                products = filteredProducts,
                allUnfilteredProducts = products,
                totalCount = products.size,
                lowStockCount = lowStockProducts.size,
                expiringCount = expiringProducts.size,
                activeFilter = filter,
                lowStockThreshold = globalThreshold,
                expiryWindowDays = alertWindowDays,
                userRole = role
            )
        }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.Eagerly, FilteredProductsUiState())

    fun refreshProducts() {
        viewModelScope.launch(Dispatchers.IO) {
            tursoSyncManager.performTursoSync()
        }
    }

    fun setFilter(filter: ProductFilter) {
        _activeFilter.value = filter
    }

    /**
     * Sets the active filter from a route argument; unknown names are ignored.
     */
    fun setFilterFromRoute(filterName: String) {
        try {
            // An unknown name throws inside the try, and the current filter stays unchanged.
            _activeFilter.value = ProductFilter.valueOf(filterName.uppercase())
        } catch (e: Exception) {
            // Keep the current filter
        }
    }

    fun onSearchQueryChange(newQuery: String) {
        _searchQuery.value = newQuery
    }

    fun openAddDialog(barcode: String = "") {
        // A blank barcode is stored as null, so the dialog gets no prefilled value.
        _scannedBarcode.value = barcode.ifBlank { null }
        // Clearing the edited product makes saveProduct keep the product active and stamp a fresh
        // createdAt.
        _editingProduct.value = null
        _isAddDialogOpen.value = true
    }

    fun openEditDialog(product: ProductWithBatches) {
        _editingProduct.value = product
        _isAddDialogOpen.value = true
    }

    /**
     * All three values are reset so the next open starts from a clean state.
     */
    fun closeAddDialog() {
        _isAddDialogOpen.value = false
        _scannedBarcode.value = null
        _editingProduct.value = null
    }

    fun saveProduct(
        id: Long = 0,
        barcode: String? = null,
        name: String,
        manufacturer: String,
        mrp: Double,
        sellingPrice: Double,
        lowStockThreshold: Int,
        tabsPerBox: Int = 1,
        tabletsPerTab: Int = 1,
        size: String? = null,
        stockQty: Int = 0,
        isNewProduct: Boolean = true,
        onSuccess: (Long) -> Unit = {}
    ) {
        viewModelScope.launch {
            // Leave the Low Stock view when adding a product or saving one with stock
            if (_activeFilter.value == ProductFilter.LOW_STOCK) {
                // An id of 0 marks a new product; editing id 5 with stockQty 0 keeps the Low Stock
                // view.
                if (id == 0L || stockQty > 0) {
                    _activeFilter.value = ProductFilter.ALL
                }
            }
            
            // The barcode is trimmed and stored as null when blank; isActive and createdAt come
            // from the product being edited, if any.
            val entity = ProductEntity(
                id = id,
                barcode = barcode?.trim()?.takeIf { it.isNotBlank() },
                name = name,
                manufacturer = manufacturer,
                mrp = mrp,
                sellingPrice = sellingPrice,
                lowStockThreshold = lowStockThreshold,
                tabsPerBox = tabsPerBox,
                tabletsPerTab = tabletsPerTab,
                size = size,
                isActive = _editingProduct.value?.product?.isActive ?: true, // Active unless the edited product says otherwise
                createdAt = _editingProduct.value?.product?.createdAt ?: System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            // The returned id drives the stock update and the onSuccess callback.
            val productId = productRepository.saveProduct(entity)

            // Existing products get their total stock set to the entered quantity
            if (!isNewProduct) {
                // New products skip this, so the entered quantity is applied only to products
                // being edited, together with the selling price.
                productRepository.updateProductTotalStock(productId, stockQty, sellingPrice)
            }

            // This runs only after both repository calls return; if one throws, the dialog stays
            // open and onSuccess is not called.
            closeAddDialog()
            onSuccess(productId)
        }
    }

    fun deactivateProduct(productId: Long) {
        viewModelScope.launch {
            // Unlike deleteProduct below, this calls the repository's deactivate operation.
            productRepository.deactivateProduct(productId)
        }
    }

    fun deleteProduct(productId: Long) {
        viewModelScope.launch {
            productRepository.deleteProduct(productId)
        }
    }
}

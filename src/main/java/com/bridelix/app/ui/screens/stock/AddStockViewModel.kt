package com.bridelix.app.ui.screens.stock

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridelix.app.barcode.GS1BarcodeParser
import com.bridelix.app.data.catalog.MasterProductCatalog
import com.bridelix.app.data.local.dao.ProductWithBatches
import com.bridelix.app.data.local.entity.PackagingUnit
import com.bridelix.app.data.local.entity.ProductEntity
import com.bridelix.app.data.local.repository.ProductRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

@HiltViewModel
class AddStockViewModel @Inject constructor(
    private val productRepository: ProductRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * An empty barcode and a productId of 0 both mean no argument; the checks in loadProducts skip
     * them.
     */
    val barcodeArg: String = savedStateHandle["barcode"] ?: ""
    val productIdArg: Long = savedStateHandle["productId"] ?: 0L
    /**
     * Without this guard every database emission would reselect the argument's product and
     * overwrite the user's edits; for a productId it stays false until a product with that id
     * appears in an emission.
     */
    private var initialProductProcessed = false

    private val _selectedProduct = MutableStateFlow<ProductWithBatches?>(null)
    val selectedProduct: StateFlow<ProductWithBatches?> = _selectedProduct.asStateFlow()

    private val _allProducts = MutableStateFlow<List<ProductWithBatches>>(emptyList())
    val allProducts: StateFlow<List<ProductWithBatches>> = _allProducts.asStateFlow()

    private val _batchNumber = MutableStateFlow("")
    val batchNumber: StateFlow<String> = _batchNumber.asStateFlow()

    private val _purchasePrice = MutableStateFlow("")
    val purchasePrice: StateFlow<String> = _purchasePrice.asStateFlow()

    private val _quantity = MutableStateFlow("")
    val quantity: StateFlow<String> = _quantity.asStateFlow()

    private val _quantityMode = MutableStateFlow(StockQuantityMode.ADDITIVE)
    val quantityMode: StateFlow<StockQuantityMode> = _quantityMode.asStateFlow()

    /**
     * Defaults to one year ahead: 365*24*3600 = 31,536,000 fits in Int, and multiplying by 1000L
     * makes the result Long (31,536,000,000 ms), which would overflow Int.
     */
    private val _expiryTimestamp = MutableStateFlow(System.currentTimeMillis() + (365 * 24 * 3600 * 1000L))
    val expiryTimestamp: StateFlow<Long> = _expiryTimestamp.asStateFlow()

    private val _isSavedSuccess = MutableStateFlow(false)
    val isSavedSuccess: StateFlow<Boolean> = _isSavedSuccess.asStateFlow()

    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    private val _autoFillMessage = MutableStateFlow<String?>(null)
    val autoFillMessage: StateFlow<String?> = _autoFillMessage.asStateFlow()

    private val _scannedGtin = MutableStateFlow<String>("")
    val scannedGtin: StateFlow<String> = _scannedGtin.asStateFlow()

    /**
     * Every selectProduct call resets this to TAB.
     */
    private val _selectedUnit = MutableStateFlow(PackagingUnit.TAB)
    val selectedUnit: StateFlow<PackagingUnit> = _selectedUnit.asStateFlow()

    init {
        loadProducts()
    }

    /**
     * The collection lives as long as viewModelScope, so each database change refreshes
     * allProducts.
     */
    private fun loadProducts() {
        viewModelScope.launch {
            productRepository.getAllProductsWithBatches()
                .flowOn(Dispatchers.IO)
                .collect { products ->
                    _allProducts.value = products
                    // A productId takes priority over a barcode when both are present.
                    if (!initialProductProcessed) {
                        if (productIdArg > 0) {
                            val matched = products.firstOrNull { it.product.id == productIdArg }
                            if (matched != null) {
                                initialProductProcessed = true
                                selectProduct(matched)
                            }
                        } else if (barcodeArg.isNotBlank()) {
                            initialProductProcessed = true
                            processScannedBarcodeInternal(barcodeArg, products)
                        }
                    }
                }
        }
    }

    /**
     * Uses the last emitted list; before the first emission it is empty, so the lookup falls
     * through to the catalog.
     */
    fun processScannedBarcode(rawBarcode: String) {
        processScannedBarcodeInternal(rawBarcode, _allProducts.value)
    }

    /**
     * Ends in one of three outcomes: select a local product, select a catalog product (inserting
     * it if needed), or only prefill batch and expiry for manual registration.
     */
    private fun processScannedBarcodeInternal(rawBarcode: String, currentList: List<ProductWithBatches>) {
        // 1. Parse the GS1 barcode
        val parsed = GS1BarcodeParser.parse(rawBarcode)
        val gtin = parsed.gtin
        // Published even when nothing matches, so the UI can offer the GTIN for a new
        // registration.
        _scannedGtin.value = gtin

        // 2. Look for existing product in local DB matching extracted GTIN or the raw barcode
        val existing = currentList.firstOrNull { p ->
            p.product.barcode?.equals(gtin, ignoreCase = true) == true ||
            p.product.barcode?.equals(rawBarcode, ignoreCase = true) == true
        }

        if (existing != null) {
            // selectProduct runs first, so a generated batch number is replaced below by any batch
            // read from the barcode.
            selectProduct(existing)
            val extractedBatch = parsed.batchNumber
            if (!extractedBatch.isNullOrBlank()) {
                _batchNumber.value = extractedBatch
            }
            val extractedExpiry = parsed.expiryTimestamp
            if (extractedExpiry != null) {
                _expiryTimestamp.value = extractedExpiry
            }
            if (extractedBatch.isNullOrBlank() && extractedExpiry == null) {
                _autoFillMessage.value = "Product matched from inventory!"
            } else {
                // Used when either field was extracted; with only an expiry, the batch part of the
                // text is empty.
                _autoFillMessage.value = "Auto-filled Batch #${extractedBatch ?: ""} & Expiry from 2D GS1 scan!"
            }
            return
        }

        // 3. Not found locally. Check the MasterProductCatalog!
        val catalogProduct = MasterProductCatalog.lookup(gtin)
            ?: MasterProductCatalog.lookup(rawBarcode)

        if (catalogProduct != null) {
            // Check if a product with this GTIN, or with the same name and manufacturer, exists
            val existingByName = currentList.firstOrNull {
                // The trimmed, case-insensitive name-and-manufacturer comparison reuses a product
                // already stored under a different barcode instead of inserting a duplicate.
                it.product.barcode?.equals(gtin, ignoreCase = true) == true ||
                        (it.product.name.trim().equals(catalogProduct.name.trim(), ignoreCase = true) &&
                         it.product.manufacturer.trim().equals(catalogProduct.manufacturer.trim(), ignoreCase = true))
            }

            if (existingByName != null) {
                selectProduct(existingByName)
            } else {
                // The insert is asynchronous, so this method returns before the new product is
                // selected; the row stores the catalog's barcode, not the raw scan.
                viewModelScope.launch {
                    // Save the new product from the master catalog into the local database
                    val newProd = ProductEntity(
                        barcode = catalogProduct.barcode,
                        name = catalogProduct.name,
                        manufacturer = catalogProduct.manufacturer,
                        mrp = catalogProduct.mrp,
                        sellingPrice = catalogProduct.sellingPrice,
                        lowStockThreshold = 10
                    )
                    val savedId = productRepository.saveProduct(newProd)
                    // Reading the row back gives the selection its stored id, which saveStockBatch
                    // requires; if the read returns null, nothing is selected and no message is
                    // shown.
                    val savedProduct = productRepository.getProductById(savedId)
                    if (savedProduct != null) {
                        selectProduct(savedProduct)
                        val extractedBatch = parsed.batchNumber
                        if (!extractedBatch.isNullOrBlank()) {
                            _batchNumber.value = extractedBatch
                        }
                        val extractedExpiry = parsed.expiryTimestamp
                        if (extractedExpiry != null) {
                            _expiryTimestamp.value = extractedExpiry
                        }
                        _autoFillMessage.value = "Auto-filled product details from Master Catalog: ${catalogProduct.name}"
                    }
                }
            }
            // Returns straight away while any catalog insert is still pending, so step 4 never
            // runs for a catalog hit.
            return
        }

        // 4. Not in local DB and not in catalog. Preload extracted batch & expiry fields for manual registration
        val extractedBatch = parsed.batchNumber
        if (!extractedBatch.isNullOrBlank()) {
            _batchNumber.value = extractedBatch
        }
        val extractedExpiry = parsed.expiryTimestamp
        if (extractedExpiry != null) {
            _expiryTimestamp.value = extractedExpiry
        }
        _autoFillMessage.value = "New barcode ($gtin). Tap 'New Product' to complete registration."
    }

    /**
     * Only blank fields are filled, so values the user typed survive reselection. Example: at
     * 1700000123456 ms the generated batch is "B-123456".
     */
    fun selectProduct(product: ProductWithBatches) {
        _selectedProduct.value = product
        // Prefill a batch number and quantity when they are still empty
        if (_batchNumber.value.isBlank()) {
            _batchNumber.value = "B-" + System.currentTimeMillis().toString().takeLast(6)
        }
        if (_quantity.value.isBlank()) {
            _quantity.value = "1"
        }
        _selectedUnit.value = PackagingUnit.TAB
    }

    /**
     * Batch, quantity, price and expiry are kept, so the next selection starts from them.
     */
    fun clearSelectedProduct() {
        _selectedProduct.value = null
        _autoFillMessage.value = null
    }

    fun clearAutoFillMessage() {
        _autoFillMessage.value = null
    }

    fun onBatchNumberChange(value: String) {
        _batchNumber.value = value
    }

    fun onPurchasePriceChange(value: String) {
        _purchasePrice.value = value
    }

    fun onQuantityChange(value: String) {
        _quantity.value = value
    }

    fun onExpiryDateChange(timestamp: Long) {
        _expiryTimestamp.value = timestamp
    }

    fun setQuantityMode(mode: StockQuantityMode) {
        _quantityMode.value = mode
    }

    fun incrementQuantity() {
        // An empty or non-numeric quantity counts as 0, so "" becomes "1".
        val current = _quantity.value.toIntOrNull() ?: 0
        _quantity.value = (current + 1).toString()
    }

    fun decrementQuantity() {
        // An empty or non-numeric quantity counts as 1 and stays unchanged; this button never
        // takes the value below 1.
        val current = _quantity.value.toIntOrNull() ?: 1
        if (current > 1) {
            _quantity.value = (current - 1).toString()
        }
    }

    /**
     * An id of 0 builds a new product; a positive id is passed through to saveProduct with the
     * same fields.
     */
    fun registerNewProduct(
        id: Long = 0,
        name: String,
        manufacturer: String,
        barcode: String?,
        mrp: Double,
        sellingPrice: Double,
        lowStockThreshold: Int = 10,
        tabsPerBox: Int = 1,
        tabletsPerTab: Int = 1,
        size: String? = null
    ) {
        // A blank or whitespace-only barcode is stored as null.
        val cleanedBarcode = barcode?.trim()?.takeIf { it.isNotBlank() }
        val newProd = ProductEntity(
            id = id,
            barcode = cleanedBarcode,
            name = name,
            manufacturer = manufacturer,
            mrp = mrp,
            sellingPrice = sellingPrice,
            lowStockThreshold = lowStockThreshold,
            tabsPerBox = tabsPerBox,
            tabletsPerTab = tabletsPerTab,
            size = size
        )
        
        // Select immediately, preserving active batches when the same product is already selected
        val currentState = _selectedProduct.value
        // Existing batches are kept only when the edited product is the one currently selected;
        // otherwise the optimistic product has none.
        val batchesToUse = if (id > 0 && currentState != null && currentState.product.id == id) {
            currentState.batches
        } else {
            emptyList()
        }
        val optimisticProduct = ProductWithBatches(product = newProd, batches = batchesToUse)
        // For a new product the optimistic copy has id 0, so saveStockBatch rejects it until the
        // stored row replaces it.
        selectProduct(optimisticProduct)

        viewModelScope.launch {
            val savedId = productRepository.saveProduct(newProd)
            val savedProduct = productRepository.getProductById(savedId)
            if (savedProduct != null) {
                // The stored row, carrying its real id, replaces the optimistic selection once the
                // save finishes.
                selectProduct(savedProduct)
            }
        }
    }

    fun setSelectedUnit(unit: PackagingUnit) {
        _selectedUnit.value = unit
    }

    fun saveStockBatch(
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val product = _selectedProduct.value
        // A product just registered has id 0 until its stored row replaces the selection.
        if (product == null || product.product.id == 0L) {
            onError("Please select a medicine first.")
            return
        }

        val qtyString = _quantity.value
        // A non-numeric quantity becomes 0 and is still passed to addStockBatch.
        val qty = qtyString.toIntOrNull() ?: 0
        if (_batchNumber.value.isBlank()) {
            onError("Please enter a batch number.")
            return
        }
        // A blank or non-numeric purchase price is saved as 0.0.
        val price = _purchasePrice.value.toDoubleOrNull() ?: 0.0
        val isOverwrite = _quantityMode.value == StockQuantityMode.OVERWRITE
        val unit = _selectedUnit.value
        val isBox = unit == PackagingUnit.BOX

        // Checked after validation, so a second tap during a save does nothing; the finally block
        // clears the flag whether the save succeeds or fails.
        if (_isSaving.value) return
        _isSaving.value = true

        viewModelScope.launch {
            try {
                productRepository.addStockBatch(
                    productId = product.product.id,
                    batchNumber = _batchNumber.value,
                    expiryDate = _expiryTimestamp.value,
                    purchasePrice = price,
                    quantity = qty,
                    isOverwrite = isOverwrite,
                    isBoxUnit = isBox
                )
                _isSavedSuccess.value = true
                
                // Boxes are converted using tabsPerBox, e.g. 3 boxes with tabsPerBox 10 give 30.
                val calculatedTotal = if (isBox) qty * product.product.tabsPerBox else qty
                // A product with at most one unit per level is described in "units"; any other
                // product is described in "strips".
                val isSingleUom = product.product.tabsPerBox <= 1 && product.product.tabletsPerTab <= 1
                
                val msg = if (isSingleUom) {
                    val label = if (calculatedTotal == 1) "unit" else "units"
                    if (isOverwrite) "Reset & set '${product.product.name}' stock to $calculatedTotal $label."
                    else "Added $qty $label to '${product.product.name}' successfully."
                } else {
                    if (isOverwrite) {
                        "Reset & set '${product.product.name}' stock to $calculatedTotal strips."
                    } else {
                        "Added $qty ${if (isBox) "boxes ($calculatedTotal strips)" else "strips"} to '${product.product.name}' successfully."
                    }
                }
                onSuccess(msg)
            } catch (e: Exception) {
                // Any exception from addStockBatch is reported through onError, and isSavedSuccess
                // is left unchanged.
                onError("Failed to save stock batch: ${e.localizedMessage ?: "Unknown error"}")
            } finally {
                _isSaving.value = false
            }
        }
    }
}

/*
 * Builds one sale bill. Scanned or picked products become cart lines tied to one batch each, with
 * each line capped by that batch's stock counted in tablets. Every change replaces the single
 * NewSaleUiState through `_uiState.update` with a copied value. Typing customer details starts a
 * background lookup of a known customer and their unpaid sales. `completeSale` takes a snapshot of
 * the state, works out the paid and pending amounts, and passes the cart to SaleRepository. Store
 * settings, the catalog and pending sales are exposed as StateFlows that start collecting as soon
 * as the model is built.
 */
package com.bridelix.app.ui.screens.sale

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridelix.app.barcode.GS1BarcodeParser
import com.bridelix.app.data.local.dao.ProductWithBatches
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.PackagingUnit
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.PaymentStatus
import com.bridelix.app.data.local.entity.ProductBatchEntity
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.repository.CartItem
import com.bridelix.app.data.local.repository.ProductRepository
import com.bridelix.app.data.local.repository.SaleRepository
import com.bridelix.app.data.local.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NewSaleViewModel @Inject constructor(
    private val productRepository: ProductRepository,
    private val saleRepository: SaleRepository,
    private val settingsRepository: SettingsRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Navigation argument under the key "barcode". It is empty when absent, and `init` scans it
     * only when it is not blank.
     */
    val barcodeArg: String = savedStateHandle["barcode"] ?: ""

    /**
     * Single holder of all screen state. Mutators read `value`, build a modified copy and write it
     * back; they never edit lists in place.
     */
    private val _uiState = MutableStateFlow(NewSaleUiState())
    val uiState: StateFlow<NewSaleUiState> = _uiState.asStateFlow()

    // The lookup for the latest typed customer details; each keystroke cancels the one before.
    private var customerLookupJob: Job? = null

    /**
     * `filterNotNull` skips emissions until a settings row exists. Until then readers see a
     * default `StoreSettingsEntity()`. Eager sharing starts collection at construction, so `value`
     * is current even before the UI subscribes.
     */
    val storeSettings: StateFlow<StoreSettingsEntity> = settingsRepository.getSettingsFlow()
        .filterNotNull()
        .stateIn(viewModelScope, SharingStarted.Eagerly, StoreSettingsEntity())

    /**
     * Full product catalog.
     */
    val allProducts: StateFlow<List<ProductWithBatches>> =
        productRepository.getAllProductsWithBatches()
            .flowOn(Dispatchers.IO)
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Incomplete/Pending sales flow
     */
    val pendingSales: StateFlow<List<SaleWithItems>> =
        saleRepository.getAllPendingSales()
            .flowOn(Dispatchers.IO)
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Properties initialise in declaration order, so `_uiState` already exists when a navigation
     * barcode is scanned here.
     */
    init {
        if (barcodeArg.isNotBlank()) {
            onBarcodeScanned(barcodeArg)
        }
    }

    /**
     * Parses a scanned barcode (GS1 or plain), looks up the product
     * and adds it to the cart.
     */
    fun onBarcodeScanned(barcode: String) {
        val cleaned = barcode.trim()
        // Whitespace-only input is dropped silently, with no error message.
        if (cleaned.isBlank()) return

        // 1. Parse GS1 / standard Barcode
        val parsed = GS1BarcodeParser.parse(cleaned)
        // The query key is the parser's GTIN, not the raw text; the raw text is only used by the
        // fallback below.
        val gtinToQuery = parsed.gtin

        // The lookups suspend in `viewModelScope`, so several quick scans may finish and add to
        // the cart in any order.
        viewModelScope.launch {
            // 2. Lookup product by parsed GS1 GTIN
            var productWithBatches = productRepository.getProductByBarcode(gtinToQuery)
            
            // 3. Fallback lookup by raw barcode if parse query returns null
            if (productWithBatches == null && gtinToQuery != cleaned) {
                // The second query runs only when the parsed GTIN differs from the raw text, so
                // the same key is never looked up twice.
                productWithBatches = productRepository.getProductByBarcode(cleaned)
            }

            if (productWithBatches != null) {
                addProductToCart(productWithBatches)
            } else {
                _uiState.update {
                    // The message names the parsed GTIN, which may differ from what was actually
                    // scanned.
                    it.copy(errorMessage = "Barcode '$gtinToQuery' not found in product catalog")
                }
            }
        }
    }

    /**
     * Adds a product to the cart. If a batch is preferred, uses it unless the cart
     * already holds its full stock. Otherwise, uses the earliest expiring batch with stock left.
     * Handles multi-batch automatically if first batch is fully used.
     */
    fun addProductToCart(
        productWithBatches: ProductWithBatches,
        preferredBatch: ProductBatchEntity? = null
    ) {
        // Filter out batches with 0 stock
        val availableBatches = productWithBatches.batches.filter { it.quantity > 0 }.sortedBy { it.expiryDate }
        // Batches are sorted by `expiryDate` ascending, so the fallback search picks the
        // earliest-expiring stocked batch. For example, batches expiring in March and January with
        // stock 5 and 0 leave only the March batch available.
        if (availableBatches.isEmpty()) {
            _uiState.update { it.copy(errorMessage = "${productWithBatches.product.name} is Out of Stock!") }
            return
        }

        // Working copy of the cart. It is written back through `update` only when a line is added
        // or incremented.
        val currentCart = _uiState.value.cartItems.toMutableList()

        // Find suitable batch to pull from
        val targetBatch = if (preferredBatch != null) {
            // The preferred batch wins while the cart takes fewer tablets of it than its stock; a
            // batch not yet in the cart always qualifies.
            val existingInCart = currentCart.find { it.product.id == productWithBatches.product.id && it.selectedBatch.id == preferredBatch.id }
            // Both sides are in tablets. With a preferred batch of quantity 10 and a cart line
            // already deducting 10, the preferred batch is skipped and the expiry-ordered search
            // takes over.
            if (existingInCart == null || existingInCart.stockDeductionInTablets < preferredBatch.quantity) {
                preferredBatch
            } else {
                // Preferred batch is fully matched, use multi-batch fallback
                availableBatches.firstOrNull { b ->
                    val qInCart = currentCart.find { it.product.id == productWithBatches.product.id && it.selectedBatch.id == b.id }?.stockDeductionInTablets ?: 0
                    // A batch qualifies only while its cart deduction is still below its stock. A
                    // fully used preferred batch therefore fails this test too.
                    qInCart < b.quantity
                }
            }
        } else {
            // No preferred batch, find the first batch (sorted by expiry) with unused stock
            availableBatches.firstOrNull { b ->
                val qInCart = currentCart.find { it.product.id == productWithBatches.product.id && it.selectedBatch.id == b.id }?.stockDeductionInTablets ?: 0
                qInCart < b.quantity
            }
        }

        // Null means every stocked batch of this product already has its whole stock in the cart.
        if (targetBatch == null) {
            _uiState.update { it.copy(errorMessage = "No additional stock available across all batches for ${productWithBatches.product.name}") }
            return
        }

        // See if this exact combo (product + batch) is already in cart
        val existingIndex = currentCart.indexOfFirst { it.product.id == productWithBatches.product.id && it.selectedBatch.id == targetBatch.id }
        if (existingIndex >= 0) {
            val item = currentCart[existingIndex]
            // The check uses the line's current `selectedUnit`. Adding 1 to a line in a larger
            // unit deducts more tablets than adding 1 TAB, so it can be refused even when some
            // tablets remain.
            if (item.copy(quantity = item.quantity + 1).stockDeductionInTablets <= targetBatch.quantity) {
                currentCart[existingIndex] = item.copy(quantity = item.quantity + 1)
                _uiState.update { it.copy(cartItems = currentCart, lastAddedItemNotice = "Added 1 more '${productWithBatches.product.name}' (Batch #${targetBatch.batchNumber}) to bill") }
            } else {
                _uiState.update { it.copy(errorMessage = "Cannot add more. Reached max stock (${targetBatch.quantity}) for Batch #${targetBatch.batchNumber}") }
            }
        } else {
            // Add new cart item
            currentCart.add(
                CartItem(
                    product = productWithBatches.product,
                    selectedBatch = targetBatch,
                    quantity = 1,
                    selectedUnit = PackagingUnit.TAB
                )
            )
            // New lines always start at quantity 1 in TAB.
            _uiState.update { it.copy(cartItems = currentCart, lastAddedItemNotice = "Added '${productWithBatches.product.name}' (Batch #${targetBatch.batchNumber}) to bill") }
        }
    }

    /**
     * Called after the UI has shown the notice, so the same notice is not shown again.
     */
    fun clearLastAddedNotice() {
        _uiState.update { it.copy(lastAddedItemNotice = null) }
    }

    /**
     * Update quantity for a line item in the cart.
     */
    fun updateCartItemQuantity(item: CartItem, newQty: Int) {
        // Zero or a negative quantity removes the line instead of storing it.
        if (newQty <= 0) {
            removeCartItem(item)
            return
        }
        // Batch stock is counted in tablets, so the line is compared in tablets too.
        if (item.copy(quantity = newQty).stockDeductionInTablets > item.selectedBatch.quantity) {
            _uiState.update { it.copy(errorMessage = "Cannot exceed available batch stock (${item.selectedBatch.quantity})") }
            return
        }

        val currentCart = _uiState.value.cartItems.toMutableList()
        // `indexOf` matches by equality. A stale `item` whose line has since changed is not found,
        // and the call then does nothing.
        val index = currentCart.indexOf(item)
        if (index >= 0) {
            currentCart[index] = item.copy(quantity = newQty)
            _uiState.update { it.copy(cartItems = currentCart) }
        }
    }

    /**
     * Alias of `updateCartItemQuantity`.
     */
    fun updateQuantity(item: CartItem, newQty: Int) = updateCartItemQuantity(item, newQty)

    /**
     * Update packaging unit for a line item.
     */
    fun updateCartItemUnit(item: CartItem, newUnit: PackagingUnit) {
        val currentCart = _uiState.value.cartItems.toMutableList()
        // A stale `item` that no longer equals any cart line is ignored.
        val index = currentCart.indexOf(item)
        if (index >= 0) {
            currentCart[index] = item.copy(selectedUnit = newUnit)
            _uiState.update { it.copy(cartItems = currentCart) }
        }
    }

    /**
     * Alias of `updateCartItemUnit`.
     */
    fun updateItemUnit(item: CartItem, newUnit: PackagingUnit) = updateCartItemUnit(item, newUnit)

    /**
     * Change batch for an item.
     */
    fun changeBatch(item: CartItem, newBatch: ProductBatchEntity) {
        val currentCart = _uiState.value.cartItems.toMutableList()
        val index = currentCart.indexOf(item)
        if (index >= 0) {
            // Reset quantity to 1 when changing batch
            currentCart[index] = item.copy(selectedBatch = newBatch, quantity = 1)
            _uiState.update { it.copy(cartItems = currentCart) }
        }
    }

    /**
     * Remove item from cart.
     */
    fun removeCartItem(item: CartItem) {
        // Filters by equality, so every line equal to `item` is removed.
        _uiState.update { state ->
            state.copy(cartItems = state.cartItems.filter { it != item })
        }
    }

    /**
     * Clear entire cart.
     */
    fun clearCart() {
        // Only the cart and messages are reset; customer, discount and payment fields keep their
        // values.
        _uiState.update { it.copy(cartItems = emptyList(), lastAddedItemNotice = null, errorMessage = null) }
    }

    /**
     * Discount Handlers
     */
    fun updateDiscountAmount(amount: Double) {
        // The flag records that the amount was entered last; the earlier percentage stays stored.
        _uiState.update { it.copy(discountAmount = amount, isPercentageDiscount = false) }
    }

    fun updateDiscountPercentage(percent: Double) {
        // The flag records that the percentage was entered last; the earlier amount stays stored.
        _uiState.update { it.copy(discountPercentage = percent, isPercentageDiscount = true) }
    }

    /**
     * Cash paid input handlers
     */
    fun updateCashTendered(amount: Double) {
        // Stored as given, with no range check.
        _uiState.update { it.copy(cashTendered = amount) }
    }

    /**
     * Customer details handlers
     */
    fun updateCustomerInfo(name: String, phone: String, address: String = _uiState.value.customerAddress) {
        // Update the text fields immediately
        val cleanPhone = phone.trim()
        // State keeps the untrimmed text the user typed; only the background lookup uses the
        // trimmed values.
        val cleanName = name.trim()

        _uiState.update {
            it.copy(
                customerName = name,
                customerPhone = phone,
                customerAddress = address
            )
        }

        // Lookup details in the background
        customerLookupJob?.cancel()
        // The lookup runs only with at least 3 phone characters or 2 name characters. For example,
        // phone "98" and name "A" clear the dues list instead.
        if (cleanPhone.length >= 3 || cleanName.length >= 2) {
            customerLookupJob = viewModelScope.launch {
                // A known customer is matched by phone only; the name alone never fills the
                // address.
                val cust = if (cleanPhone.isNotBlank()) {
                    saleRepository.getCustomerByPhone(cleanPhone)
                } else null

                // Each criterion is passed only when it meets its own length threshold; otherwise
                // it is passed as null.
                val unpaid = saleRepository.getUnpaidSalesForCustomerInfo(
                    phone = cleanPhone.takeIf { it.length >= 3 },
                    name = cleanName.takeIf { it.length >= 2 }
                )

                // Name and address are filled from the match only if still blank when the result
                // arrives, so text typed meanwhile is not overwritten. The dues list is always
                // replaced.
                _uiState.update {
                    it.copy(
                        customerName = if (cust != null && it.customerName.isBlank()) cust.name else it.customerName,
                        customerAddress = if (cust != null && it.customerAddress.isBlank()) cust.address else it.customerAddress,
                        pendingDuesForCustomer = unpaid
                    )
                }
            }
        } else {
            // The earlier job was cancelled above, so a slower lookup cannot later refill the list
            // cleared here.
            _uiState.update { it.copy(pendingDuesForCustomer = emptyList()) }
        }
    }

    /**
     * Payment option handlers
     */
    fun updatePaymentStatus(status: PaymentStatus) {
        _uiState.update {
            // UNPAID forces CREDIT. Leaving UNPAID while on CREDIT falls back to CASH, and any
            // other method is kept.
            val newMethod = if (status == PaymentStatus.UNPAID) {
                PaymentMethod.CREDIT
            } else {
                if (it.paymentMethod == PaymentMethod.CREDIT) PaymentMethod.CASH else it.paymentMethod
            }
            // PAID sets the paid amount to the full net total; other statuses keep the typed
            // amount.
            it.copy(
                paymentStatus = status,
                paymentMethod = newMethod,
                amountPaidInput = if (status == PaymentStatus.PAID) it.getNetTotal() else it.amountPaidInput
            )
        }
    }

    fun updatePaymentMethod(method: PaymentMethod) {
        _uiState.update {
            // CREDIT means UNPAID with 0 paid; any other method means PAID in full at the current
            // net total.
            val newStatus = if (method == PaymentMethod.CREDIT) {
                PaymentStatus.UNPAID
            } else {
                PaymentStatus.PAID
            }
            it.copy(
                paymentMethod = method,
                paymentStatus = newStatus,
                amountPaidInput = if (newStatus == PaymentStatus.PAID) it.getNetTotal() else 0.0
            )
        }
    }

    fun updateAmountPaidInput(amount: Double) {
        _uiState.update {
            // Clamped to the range from 0 to the net total. With a net of 500, an input of 600
            // becomes 500 and is PAID, while 200 stays UNPAID.
            val validAmount = amount.coerceIn(0.0, it.getNetTotal())
            val newStatus = if (validAmount >= it.getNetTotal()) PaymentStatus.PAID else PaymentStatus.UNPAID
            it.copy(
                amountPaidInput = validAmount,
                paymentStatus = newStatus
            )
        }
    }

    fun settlePendingSale(saleId: Long, amountPaid: Double, method: PaymentMethod) {
        viewModelScope.launch {
            // Failures from the settlement or the refresh both go to the catch below.
            try {
                saleRepository.settlePendingSale(saleId, amountPaid, method)
                
                // Refresh unpaid sales list
                val currentPhone = _uiState.value.customerPhone.trim()
                val currentName = _uiState.value.customerName.trim()
                // This refresh uses any non-blank trimmed value, without the length thresholds
                // that `updateCustomerInfo` applies.
                if (currentPhone.isNotBlank() || currentName.isNotBlank()) {
                    val unpaid = saleRepository.getUnpaidSalesForCustomerInfo(
                        phone = currentPhone.takeIf { it.isNotBlank() },
                        name = currentName.takeIf { it.isNotBlank() }
                    )
                    _uiState.update {
                        it.copy(
                            pendingDuesForCustomer = unpaid
                        )
                    }
                }
            } catch (e: Exception) {
                // The unpaid list stays as it was and the error is shown.
                _uiState.update { it.copy(errorMessage = "Settlement error: ${e.localizedMessage}") }
            }
        }
    }

    /**
     * Finalize sale.
     */
    fun completeSale() {
        val state = _uiState.value
        // An empty cart returns silently without setting an error.
        if (state.cartItems.isEmpty()) return

        // Only UNPAID uses the typed amount. With a net of 1000 and 400 typed, pending is 600 and
        // the status is UNPAID; with 1000 typed, pending is 0 and the status becomes PAID.
        val computedAmountPaid = if (state.paymentStatus == PaymentStatus.UNPAID) state.amountPaidInput else state.getNetTotal()
        val computedPendingAmount = (state.getNetTotal() - computedAmountPaid).coerceAtLeast(0.0)
        val computedPaymentStatus = if (computedPendingAmount <= 0.0) PaymentStatus.PAID else PaymentStatus.UNPAID

        // The state was captured before launch, so edits made while saving are not part of this
        // sale.
        viewModelScope.launch {
            try {
                val saleId = saleRepository.completeSale(
                    cartItems = state.cartItems,
                    discountAmount = state.getCalculatedDiscount(),
                    paymentMethod = state.paymentMethod,
                    customerName = state.customerName.takeIf { it.isNotBlank() },
                    customerPhone = state.customerPhone.takeIf { it.isNotBlank() },
                    customerAddress = state.customerAddress.takeIf { it.isNotBlank() },
                    paymentStatus = computedPaymentStatus,
                    amountPaid = computedAmountPaid,
                    pendingAmount = computedPendingAmount
                )
                // completedSaleId and completedSaleNumber carry the new sale's id and stored bill number;
                // errorMessage is cleared so an earlier failure is not shown after success.
                val saleNumber = saleRepository.getSaleById(saleId)?.sale?.saleNumber
                // Assigned only after `completeSale` returns. A null bill number means the sale
                // reload found no record.
                _uiState.update { it.copy(isCompleted = true, completedSaleId = saleId, completedSaleNumber = saleNumber, errorMessage = null) }
            } catch (e: Exception) {
                // On failure `isCompleted` stays false and the cart is kept, so the user can
                // retry.
                e.printStackTrace()
                _uiState.update { it.copy(errorMessage = "Sale completion error: ${e.localizedMessage}") }
            }
        }
    }

    /**
     * Called after the UI has shown the error, so it is not shown again.
     */
    fun clearErrorMessage() {
        _uiState.update { it.copy(errorMessage = null) }
    }
}

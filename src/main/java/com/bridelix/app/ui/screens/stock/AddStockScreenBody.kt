/*
 * Renders a two-stage form for adding stock. While no product is selected, it shows a searchable
 * product list with entry points for registering or scanning. Once a product is selected, it shows
 * batch, price, unit, quantity, update-strategy, expiry and save controls. Every value arrives as
 * a State or MutableState holder or through the view model: the body assigns the mutable holders
 * directly (dialog flags, search text, manual expiry text) and routes field edits through view
 * model handlers. Typed quantities in boxes or strips are converted to base tablets to preview the
 * amount added and the projected stock, and formatStockSummary turns those tablet counts back into
 * box, strip and tab text.
 */
package com.bridelix.app.ui.screens.stock

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.dao.ProductWithBatches
import com.bridelix.app.data.local.entity.PackagingUnit
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds everything the form reads, and is invoked as a composable with the scaffold padding. The
 * MutableState fields are the only ones this body writes. The State fields change only through the
 * view model handlers it calls. filteredProducts is a plain list, so new search results reach the
 * body only through a newly built instance.
 */
internal class AddStockScreenBody(
    private val filteredProducts: List<ProductWithBatches>,
    private val viewModel: AddStockViewModel,
    private val dateFormatter: SimpleDateFormat,
    private val expiryTimestamp: State<Long>,
    private val onStockAdded: () -> Unit,
    private val autoFillMessage: State<String?>,
    private val selectedProduct: State<ProductWithBatches?>,
    private val isRegisterDialogOpen: MutableState<Boolean>,
    private val productSearchText: MutableState<String>,
    private val isCameraScannerOpen: MutableState<Boolean>,
    private val isNewlyRegisteredProduct: MutableState<Boolean>,
    private val batchNumber: State<String>,
    private val purchasePrice: State<String>,
    private val quantity: State<String>,
    private val quantityMode: State<StockQuantityMode>,
    private val manualExpiryText: MutableState<String>,
    private val isDatePickerOpen: MutableState<Boolean>,
    private val isSaving: State<Boolean>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The outer padding is applied before verticalScroll, so the scaffold insets stay outside
        // the scrolling area, while the inner 16dp padding scrolls with the content.
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A null message and a blank message are treated the same, so the banner appears only
            // when there is visible text. The content also receives the view model.
            if (!autoFillMessage.value.isNullOrBlank()) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) { AutoFillMessageContent(viewModel, autoFillMessage) }
            }

            // The selected product alone decides the stage: null shows the picker, and any product
            // shows the details form. Picking a card moves forward only once
            // viewModel.selectProduct updates selectedProduct.
            if (selectedProduct.value == null) {
                // Step 1: Select Product Section
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("1. Select Product", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // This button only raises isRegisterDialogOpen; no dialog is rendered in this
                    // body.
                    OutlinedButton(
                        onClick = { isRegisterDialogOpen.value = true },
                        modifier = Modifier.height(34.dp),
                        shape = RoundedCornerShape(10.dp),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp)
                    ) { Text("Register New") }
                }

                // Keystrokes go straight into productSearchText. This body does no filtering of
                // its own; it renders filteredProducts exactly as given.
                OutlinedTextField(
                    value = productSearchText.value,
                    onValueChange = { productSearchText.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    placeholder = { Text("Search products") },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    trailingIcon = { SearchFieldIcon(isCameraScannerOpen) },
                    singleLine = true
                )

                // An empty list shows a placeholder card instead, which receives the register flag
                // so it can offer registration.
                if (filteredProducts.isEmpty()) {
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                    ) {
                        NoProductsContent(isRegisterDialogOpen)
                    }
                } else {
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                        // Every product is composed eagerly inside the scrolling column rather
                        // than in a lazy list, so a long result list builds all its cards at once.
                        filteredProducts.forEach { product ->
                            Card(
                                modifier = Modifier.fillMaxWidth().clickable { 
                                    // The flag is cleared before selecting, so a product picked
                                    // from the list is never marked as freshly registered.
                                    isNewlyRegisteredProduct.value = false
                                    viewModel.selectProduct(product) 
                                },
                                shape = RoundedCornerShape(14.dp),
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f))
                            ) { ProductItemContent(product) }
                        }
                    }
                }
            } else {
                // Stage 2: Batch & Quantity Details View
                // Selected Product Card
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) { SelectedProductContent(selectedProduct, viewModel, isRegisterDialogOpen) }

                // Step 2 Details Section
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("2. Enter Batch Stock & Expiry", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text("Add physical quantity received from supplier", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }

                // The field shows batchNumber.value and forwards edits to the view model, so its
                // text changes only when the view model updates that state.
                OutlinedTextField(
                    value = batchNumber.value,
                    onValueChange = { viewModel.onBatchNumberChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    label = { Text("Batch Number") },
                    leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                    singleLine = true
                )

                // The keyboard type only chooses the soft keyboard. The string passed to
                // onPurchasePriceChange is therefore not guaranteed to be numeric.
                OutlinedTextField(
                    value = purchasePrice.value,
                    onValueChange = { viewModel.onPurchasePriceChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    label = { Text("Purchase Price") },
                    leadingIcon = { Icon(Icons.Default.ShoppingCart, contentDescription = null) },
                    singleLine = true
                )

                // Collected once here and then read by the unit chips, the quantity label and both
                // conversion previews below, so all of them follow the same unit.
                val selectedUnit by viewModel.selectedUnit.collectAsState()

                // The unit chips appear only for packaged products, meaning products where either
                // count is above one. Simple products never see a unit choice.
                selectedProduct.value?.let { prod ->
                    if (prod.product.tabsPerBox > 1 || prod.product.tabletsPerTab > 1) {
                        val tabsPerBox = prod.product.tabsPerBox
                        val tabletsPerTab = prod.product.tabletsPerTab
                        val totalBaseTablets = tabsPerBox * tabletsPerTab

                        // Example: 10 strips per box with 10 tabs each gives "Box (10 Strips / 100
                        // Tabs)". With 1 strip per box and 20 tabs per strip, the else branch
                        // gives "Box (20 Tabs)".
                        val boxLabel = when {
                            tabsPerBox > 1 && tabletsPerTab > 1 -> "Box ($tabsPerBox Strips / $totalBaseTablets Tabs)"
                            tabsPerBox > 1 -> "Box ($tabsPerBox Strips)"
                            else -> "Box ($totalBaseTablets Tabs)"
                        }

                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text("Intake Unit:", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The box chip takes the remaining row width through weight,
                                // because its label carries the pack breakdown and is longer than
                                // the other chip's label.
                                FilterChip(
                                    selected = selectedUnit == PackagingUnit.BOX,
                                    onClick = { viewModel.setSelectedUnit(PackagingUnit.BOX) },
                                    label = { UnitChipLabel(boxLabel) },
                                    shape = RoundedCornerShape(10.dp),
                                    modifier = Modifier.weight(1f)
                                )
                                // When TAB is chosen, the quantity field is labelled Strip, and
                                // both previews count the typed number as strips.
                                FilterChip(
                                    selected = selectedUnit == PackagingUnit.TAB,
                                    onClick = { viewModel.setSelectedUnit(PackagingUnit.TAB) },
                                    label = { Text("Tab") },
                                    shape = RoundedCornerShape(10.dp)
                                )
                            }
                        }
                    }
                }

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The step buttons only call the view model. Any bounds on the quantity are
                    // applied there, not here.
                    FilledTonalIconButton(
                        onClick = { viewModel.decrementQuantity() }, 
                        modifier = Modifier.size(52.dp),
                        shape = RoundedCornerShape(14.dp)
                    ) { Text("-") }
                    
                    // Packaged products show "Box" for the BOX unit and "Strip" for anything else.
                    // Simple products, and the case with no product, show "Units".
                    val unitLabel = if (selectedProduct.value == null) "Units" else {
                        val prod = selectedProduct.value!!.product
                        if (prod.tabsPerBox > 1 || prod.tabletsPerTab > 1) {
                            if (selectedUnit == PackagingUnit.BOX) "Box" else "Strip"
                        } else {
                            "Units"
                        }
                    }

                    OutlinedTextField(
                        value = quantity.value,
                        onValueChange = { viewModel.onQuantityChange(it) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(14.dp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        label = { QuantityFieldLabel(unitLabel) },
                        leadingIcon = { Icon(Icons.Default.ShoppingCart, contentDescription = null) },
                        singleLine = true
                    )
                    
                    FilledTonalIconButton(
                        onClick = { viewModel.incrementQuantity() }, 
                        modifier = Modifier.size(52.dp),
                        shape = RoundedCornerShape(14.dp)
                    ) { Text("+") }
                }

                // Dynamic quantity conversion display
                if (selectedProduct.value != null) {
                    // Blank or non-numeric input counts as 0, so the preview shows zero instead of
                    // failing. Counts of zero or below become 1 so the multiplications do not
                    // collapse.
                    val currentVal = quantity.value.toIntOrNull() ?: 0
                    val isBoxSelected = selectedUnit == PackagingUnit.BOX
                    val curProd = selectedProduct.value!!
                    val tabsPerBox = if (curProd.product.tabsPerBox > 0) curProd.product.tabsPerBox else 1
                    val tabletsPerTab = if (curProd.product.tabletsPerTab > 0) curProd.product.tabletsPerTab else 1

                    // Example: 3 boxes with 10 strips of 10 tabs gives 30 strips and 300 tabs,
                    // shown as "Adding to Stock: 3 Boxes = 30 Strips (300 Tabs)".
                    val totalStrips = if (isBoxSelected) currentVal * tabsPerBox else currentVal
                    val totalTabs = totalStrips * tabletsPerTab
                    // isSimple is checked against the raw counts, not the defaulted ones above.
                    // This matches the chip condition, so a product without chips always gets the
                    // Units wording.
                    val isSimple = (curProd.product.tabsPerBox <= 1 && curProd.product.tabletsPerTab <= 1)

                    // In the strip branch, the tab total is appended only when a strip holds more
                    // than one tablet. For example, 4 strips of 1 tab show just "4 Strips".
                    val summaryStr = when {
                        isSimple -> "Adding to Stock: $currentVal ${if (currentVal == 1) "Unit" else "Units"}"
                        isBoxSelected -> "Adding to Stock: $currentVal ${if (currentVal == 1) "Box" else "Boxes"} = $totalStrips Strips ($totalTabs Tabs)"
                        else -> "Adding to Stock: $currentVal ${if (currentVal == 1) "Strip" else "Strips"}" + (if (tabletsPerTab > 1) " ($totalTabs Tabs)" else "")
                    }

                    Surface(
                        color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f),
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.fillMaxWidth(),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.25f))
                    ) {
                        StockSummaryContent(summaryStr)
                    }
                }

                Text("Stock Update Strategy", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Surface(
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.15f))
                ) {
                    // The strategy selector receives the view model and the current mode. The
                    // preview card below recolours from quantityMode.
                    StockStrategyContent(viewModel, quantityMode)
                }

                // Dynamic explanation preview summary
                if (selectedProduct.value != null) {
                    // totalStock is treated as a count of base tablets and combined with the typed
                    // amount, after that amount is converted to the same base.
                    val currentStockTotalTabs = selectedProduct.value!!.totalStock

                    val typedQty = quantity.value.toIntOrNull() ?: 0
                    val isBoxSelected = selectedUnit == PackagingUnit.BOX
                    val tabsPerBox = if (selectedProduct.value!!.product.tabsPerBox > 0) selectedProduct.value!!.product.tabsPerBox else 1
                    val tabletsPerTab = if (selectedProduct.value!!.product.tabletsPerTab > 0) selectedProduct.value!!.product.tabletsPerTab else 1
                    
                    val isSimple = (selectedProduct.value!!.product.tabsPerBox <= 1 && selectedProduct.value!!.product.tabletsPerTab <= 1)
                    // Example: 2 boxes of 10 strips of 10 tabs gives 200 tabs, while 5 strips in
                    // TAB mode gives 50. For a simple product, the typed number is used as is.
                    val typedTotalBaseTabs = if (isSimple) typedQty else {
                        if (isBoxSelected) typedQty * tabsPerBox * tabletsPerTab else typedQty * tabletsPerTab
                    }

                    // ADDITIVE adds to the current stock, and any other mode replaces it. Example:
                    // with 150 in stock and 200 typed, the projection is 350 in ADDITIVE mode and
                    // 200 otherwise.
                    val projectedStock = if (quantityMode.value == StockQuantityMode.ADDITIVE) {
                        currentStockTotalTabs + typedTotalBaseTabs
                    } else {
                        typedTotalBaseTabs
                    }

                    // All three summaries use the defaulted counts, so none of them can divide by
                    // zero inside formatStockSummary.
                    val oldFormatted = formatStockSummary(tabsPerBox, tabletsPerTab, currentStockTotalTabs)
                    val newFormatted = formatStockSummary(tabsPerBox, tabletsPerTab, typedTotalBaseTabs)
                    val projFormatted = formatStockSummary(tabsPerBox, tabletsPerTab, projectedStock)

                    // OVERWRITE tints the card and border with error colours to signal that
                    // existing stock will be replaced. Every other mode uses primary colours.
                    Card(
                       modifier = Modifier.fillMaxWidth(),
                       shape = RoundedCornerShape(14.dp),
                       colors = CardDefaults.cardColors(
                          containerColor = if (quantityMode.value == StockQuantityMode.OVERWRITE) {
                              MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.15f)
                          } else {
                              MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.2f)
                          }
                       ),
                       border = BorderStroke(1.dp, if (quantityMode.value == StockQuantityMode.OVERWRITE) {
                           MaterialTheme.colorScheme.error.copy(alpha = 0.3f)
                       } else {
                           MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
                       })
                    ) {
                        StockStrategySummary(quantityMode, projFormatted, oldFormatted, newFormatted)
                    }
                }

                Card(
                    modifier = Modifier.fillMaxWidth().clickable { 
                        // The text field is seeded from the current timestamp before the picker
                        // opens, so manual entry starts from the date already chosen rather than
                        // from stale text.
                        manualExpiryText.value = dateFormatter.format(Date(expiryTimestamp.value))
                        isDatePickerOpen.value = true
                    },
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
                ) { ExpiryDateContent(dateFormatter, expiryTimestamp, viewModel) }

                Spacer(Modifier.height(16.dp))

                // The context is read during composition because the onClick lambda is not
                // composable. Both toast callbacks capture it.
                val context = LocalContext.current
                // Saving is left to the view model. On success, a short toast is shown and then
                // onStockAdded runs. On error, only a longer toast is shown and the form stays
                // open with its values. The button is enabled only when no save is running, a
                // product is selected and the quantity is non-blank; non-numeric text still passes
                // this check.
                Button(
                    onClick = {
                        viewModel.saveStockBatch(
                            onSuccess = { msg ->
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                                onStockAdded()
                            },
                            onError = { errorMsg ->
                                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
                            }
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(56.dp).padding(bottom = 8.dp),
                    shape = RoundedCornerShape(16.dp),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 4.dp),
                    enabled = !isSaving.value && selectedProduct.value != null && quantity.value.isNotBlank()
                ) { SaveButtonLabel(quantityMode) }
            }
        }
    }
}

/**
 * Splits a count of base tablets into full boxes, leftover strips and loose tabs, with singular or
 * plural words. Non-simple callers must pass a nonzero tabletsPerTab, because it is used as a
 * divisor. Example: 10 strips per box, 10 tabs per strip and 235 tablets give 23 strips and 5
 * loose tabs, then 2 boxes and 3 strips, producing "2 Boxes, 3 Strips, 5 Tabs".
 */
private fun formatStockSummary(tabsPerBox: Int, tabletsPerTab: Int, totalBaseTablets: Int): String {
    val isSimple = (tabsPerBox <= 1 && tabletsPerTab <= 1)
    if (isSimple) {
        // When neither count exceeds one, the total is plain units, for example "1 Unit" or "7
        // Units".
        return "$totalBaseTablets ${if (totalBaseTablets == 1) "Unit" else "Units"}"
    }
    // Integer division and remainder split the total into whole strips and loose tablets. For
    // example, 27 tablets at 10 per strip give 2 strips and 7 tabs.
    val totalStrips = totalBaseTablets / tabletsPerTab
    val looseTabs = totalBaseTablets % tabletsPerTab

    // A box holding one strip or fewer never counts as a box, so every strip is left to the strip
    // branch.
    val fullBoxes = if (tabsPerBox > 1) totalStrips / tabsPerBox else 0
    val remainingStrips = if (tabsPerBox > 1) totalStrips % tabsPerBox else totalStrips

    // With boxes present, zero-valued strip and tab parts are dropped. For example, 200 tablets at
    // 10 by 10 give just "2 Boxes".
    return if (fullBoxes > 0) {
        val segments = mutableListOf<String>()
        segments.add("$fullBoxes ${if (fullBoxes == 1) "Box" else "Boxes"}")
        if (remainingStrips > 0) segments.add("$remainingStrips ${if (remainingStrips == 1) "Strip" else "Strips"}")
        if (looseTabs > 0) segments.add("$looseTabs ${if (looseTabs == 1) "Tab" else "Tabs"}")
        segments.joinToString(", ")
    } else if (totalStrips > 0) {
        // Without full boxes, strips are listed with any loose tabs. With no strips at all, the
        // last branch shows the tab count, so a total of 0 reads "0 Tabs".
        if (looseTabs > 0) "$totalStrips ${if (totalStrips == 1) "Strip" else "Strips"}, $looseTabs ${if (looseTabs == 1) "Tab" else "Tabs"}"
        else "$totalStrips ${if (totalStrips == 1) "Strip" else "Strips"}"
    } else {
        "$looseTabs ${if (looseTabs == 1) "Tab" else "Tabs"}"
    }
}

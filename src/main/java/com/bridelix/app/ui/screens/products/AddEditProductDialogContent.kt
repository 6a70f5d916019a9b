/*
 * Renders the scrollable body of a product add/edit form, with every input bound to a MutableState
 * that the caller creates and owns; each field writes straight into that state, and the caller
 * reads the values back when it saves. The isMedicine and isMultiUnitPackaging flags decide which
 * sections appear: the packaging chips and the blister ratio fields for medicines, and the size
 * chips for general items. editingProduct and duplicateProduct are only checked for null here,
 * which picks whether the duplicate banner shows and whether a stock-quantity field sits beside
 * the threshold. The validity flags mrpError and sellPriceError are computed by the caller and
 * only displayed here. Numeric inputs stay raw strings, so parsing and range checks are left to
 * the caller.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddBox
import androidx.compose.material.icons.rounded.AutoAwesomeMosaic
import androidx.compose.material.icons.rounded.CurrencyRupee
import androidx.compose.material.icons.rounded.Factory
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.MedicalServices
import androidx.compose.material.icons.rounded.Medication
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.QrCode
import androidx.compose.material.icons.rounded.Sell
import androidx.compose.material.icons.rounded.ShoppingBag
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.dao.ProductWithBatches

/** The scrollable form body of the add/edit product dialog. */
@Composable
internal fun AddEditProductDialogContent(
    editingProduct: ProductWithBatches?,
    duplicateProduct: ProductWithBatches?,
    isDialogCameraScannerOpen: MutableState<Boolean>,
    name: MutableState<String>,
    mfg: MutableState<String>,
    barcode: MutableState<String>,
    mrpStr: MutableState<String>,
    sellPriceStr: MutableState<String>,
    thresholdStr: MutableState<String>,
    addStockQtyStr: MutableState<String>,
    tabsPerBoxStr: MutableState<String>,
    tabletsPerTabStr: MutableState<String>,
    isMedicine: MutableState<Boolean>,
    selectedSize: MutableState<String>,
    isMultiUnitPackaging: MutableState<Boolean>,
    mrpError: Boolean,
    sellPriceError: Boolean
) {
    // The scroll state is remembered so the scroll position survives recompositions caused by
    // typing; verticalScroll lets the long form fit inside a dialog of limited height.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
    // 1. "Already Exists" Built-in Warning Banner
    if (duplicateProduct != null) {
        // The banner appears only while duplicateProduct is non-null and sits at the top of the
        // form, above the type selector.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.85f)
        ) {
            // Inside the null check, duplicateProduct is smart-cast to non-null, so the warning
            // content always receives a real product.
            DuplicateWarningContent(duplicateProduct = duplicateProduct)
        }
    }

    // 2. Product Type: Medicine vs General Item
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = "Product Type",
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Choosing Medicine changes only isMedicine. The packaging flag and ratio strings keep
            // their current values, which are the reset ones if General Item was chosen before.
            FilterChip(
                selected = isMedicine.value,
                onClick = { isMedicine.value = true },
                label = { Text("Medicine") },
                modifier = Modifier.weight(1f).height(38.dp),
                leadingIcon = { Icon(Icons.Rounded.MedicalServices, contentDescription = null) },
                shape = RoundedCornerShape(10.dp)
            )
            // Choosing General Item also clears blister packaging and sets both ratio strings to
            // "1". The ratio fields are hidden for general items, so without this reset a stale
            // ratio such as 10 strips of 15 tablets would stay in state and reach the caller
            // unseen.
            FilterChip(
                selected = !isMedicine.value,
                onClick = { 
                    isMedicine.value = false
                    isMultiUnitPackaging.value = false
                    tabsPerBoxStr.value = "1"
                    tabletsPerTabStr.value = "1"
                },
                label = { Text("General Item") },
                modifier = Modifier.weight(1f).height(38.dp),
                leadingIcon = { Icon(Icons.Rounded.ShoppingBag, contentDescription = null) },
                shape = RoundedCornerShape(10.dp)
            )
        }
    }

    // 3. Packaging Format: SINGLE UNIT vs TABLET BLISTER
    if (isMedicine.value) {
        // Shown only for medicines. Together with the size section below, exactly one of the two
        // appears at any time.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = "Packaging Format",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Single Unit applies the same reset as General Item, so a single-unit medicine
                // always carries a 1-by-1 ratio.
                FilterChip(
                    selected = !isMultiUnitPackaging.value,
                    onClick = { 
                        isMultiUnitPackaging.value = false
                        tabsPerBoxStr.value = "1"
                        tabletsPerTabStr.value = "1"
                    },
                    label = { Text("Single Unit") },
                    modifier = Modifier.weight(1f).height(38.dp),
                    leadingIcon = { Icon(Icons.Rounded.Medication, contentDescription = null) },
                    shape = RoundedCornerShape(10.dp)
                )
                // Tablet Blister only sets the flag. The ratio fields then open with whatever the
                // strings hold, usually "1" and "1" after an earlier reset, until the user edits
                // them.
                FilterChip(
                    selected = isMultiUnitPackaging.value,
                    onClick = { 
                        isMultiUnitPackaging.value = true
                    },
                    label = { Text("Tablet Blister") },
                    modifier = Modifier.weight(1f).height(38.dp),
                    leadingIcon = { Icon(Icons.Rounded.AutoAwesomeMosaic, contentDescription = null) },
                    shape = RoundedCornerShape(10.dp)
                )
            }
        }
    }

    // 4. Size Variant for General Items
    if (!isMedicine.value) {
        // Size chips appear only for general items; medicines never show or change selectedSize
        // here.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = "Item Size",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each pair is the stored value and the chip label; the "None" chip stores an
                // empty string.
                val sizeOptions = listOf("" to "None", "S" to "S", "M" to "M", "L" to "L", "XL" to "XL")
                // The match ignores case, so a stored "m" still highlights the M chip; a stored
                // size that matches none of the five leaves every chip unselected.
                sizeOptions.forEach { (value, labelLetter) ->
                    val isSelected = selectedSize.value.equals(value, ignoreCase = true)
                    // weight(1f) on each of the five chips splits the row width evenly, whatever
                    // the label length.
                    FilterChip(
                        selected = isSelected,
                        onClick = { selectedSize.value = value },
                        label = { SizeOptionLabel(isSelected = isSelected, labelLetter = labelLetter) },
                        modifier = Modifier.weight(1f).height(36.dp),
                        shape = RoundedCornerShape(10.dp)
                    )
                }
            }
        }
    }

    // 5. Trade Name
    OutlinedTextField(
        value = name.value,
        onValueChange = { name.value = it },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        label = { NameFieldLabel(isMedicine = isMedicine.value) },
        leadingIcon = { NameFieldLeadingIcon(isMedicine = isMedicine.value) },
        singleLine = true
    )

    // 6. Manufacturer / Brand
    OutlinedTextField(
        value = mfg.value,
        onValueChange = { mfg.value = it },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        label = { MfgFieldLabel(isMedicine = isMedicine.value) },
        leadingIcon = { Icon(Icons.Rounded.Factory, contentDescription = null) },
        singleLine = true
    )

    // 7. Barcode / HSN Code
    OutlinedTextField(
        value = barcode.value,
        onValueChange = { barcode.value = it },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        label = { Text("Barcode / HSN Code") },
        placeholder = { Text("Scan or type code") },
        leadingIcon = { Icon(Icons.Rounded.QrCode, contentDescription = null) },
        trailingIcon = { BarcodeScanTrailingIcon(isDialogCameraScannerOpen = isDialogCameraScannerOpen) },
        singleLine = true
    )

    // 8. MRP and Sell Price in one row
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Every MRP keystroke also overwrites the sell price, so a custom sell price must be
        // entered after the MRP. For example, with sell price 90, typing MRP 100 turns the sell
        // price into 100. The error text slot is passed as null when there is no error, so no
        // empty helper line takes space.
        OutlinedTextField(
            value = mrpStr.value,
            onValueChange = { 
                mrpStr.value = it
                sellPriceStr.value = it // sell price follows every MRP edit
            },
            label = { Text("MRP") },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            leadingIcon = { Icon(Icons.Rounded.CurrencyRupee, contentDescription = null) },
            supportingText = if (mrpError) {
                { Text("Enter a valid MRP") }
            } else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            isError = mrpError
        )

        // Editing the sell price never changes the MRP; the link runs one way only.
        OutlinedTextField(
            value = sellPriceStr.value,
            onValueChange = { sellPriceStr.value = it },
            label = { Text("Sell Price") },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            leadingIcon = { Icon(Icons.Rounded.Sell, contentDescription = null) },
            supportingText = if (sellPriceError) {
                { Text("Enter a valid price") }
            } else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            isError = sellPriceError
        )
    }

    // 9. Blister Packaging Cards (Ratio Formulas ONLY)
    if (isMedicine.value && isMultiUnitPackaging.value) {
        // The ratio section requires both flags. Because General Item also clears
        // isMultiUnitPackaging, the second check normally only matters for medicines set to Single
        // Unit.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = "Packaging Setup (Ratio Formula)",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            Text(
                text = "Define packaging structure only. Stock quantity & expiry will be added in Step 2.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Both ratio fields accept any text. The "1" placeholder is only a hint, so an emptied
        // field stays an empty string until the caller parses it.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = tabsPerBoxStr.value,
                onValueChange = { tabsPerBoxStr.value = it },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                label = { Text("Strips per Box") },
                placeholder = { Text("1") },
                leadingIcon = { Icon(Icons.Rounded.Inventory2, contentDescription = null) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
            OutlinedTextField(
                value = tabletsPerTabStr.value,
                onValueChange = { tabletsPerTabStr.value = it },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                label = { Text("Tablets per Strip") },
                placeholder = { Text("1") },
                leadingIcon = { Icon(Icons.Rounded.Medication, contentDescription = null) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
        }
    }

    // 10. Stock Threshold / Initial Stock
    val isEdit = editingProduct != null
    // Both flags depend only on whether the product references are present, not on their contents.
    val isDuplicate = duplicateProduct != null

    // A brand-new product gets only the threshold field, so addStockQtyStr is neither shown nor
    // changed on this path.
    if (!isEdit && !isDuplicate) {
        // Adding a brand new product manually -> Show only the threshold field
        OutlinedTextField(
            value = thresholdStr.value,
            onValueChange = { thresholdStr.value = it },
            label = { Text("Low Stock Alert") },
            placeholder = { Text("e.g. 10") },
            leadingIcon = { Icon(Icons.Rounded.NotificationsActive, contentDescription = null) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
    } else {
        // Editing an existing product OR choosing to add stock to an existing product -> Show both fields side by side
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // This binds the same thresholdStr as the new-product branch, so a typed threshold is
            // kept if the form switches between the two layouts.
            OutlinedTextField(
                value = thresholdStr.value,
                onValueChange = { thresholdStr.value = it },
                label = { Text("Low Stock Alert") },
                placeholder = { Text("e.g. 10") },
                leadingIcon = { Icon(Icons.Rounded.NotificationsActive, contentDescription = null) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )

            // The unit word for added stock is picked from the packaging. General items and
            // single-unit medicines use Units. Blister medicines use Tablets when tablets per
            // strip parses above 1, otherwise Strips. For example, "10" gives Tablets, while "1",
            // "" or "abc" fall back to 1 through toIntOrNull and give Strips.
            val addedUnitLabel = if (!isMedicine.value) "Units" else {
                if (isMultiUnitPackaging.value) {
                    if ((tabletsPerTabStr.value.toIntOrNull() ?: 1) > 1) "Tablets" else "Strips"
                } else {
                    "Units"
                }
            }
            // The quantity is kept as typed. Whether it counts tablets, strips or units is only
            // suggested by the label, so the caller must read it with the same packaging rules.
            OutlinedTextField(
                value = addStockQtyStr.value,
                onValueChange = { addStockQtyStr.value = it },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                label = { AddStockUnitLabel(addedUnitLabel = addedUnitLabel) },
                placeholder = { Text("0") },
                leadingIcon = { Icon(Icons.Rounded.AddBox, contentDescription = null) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
        }
    }
    }
}

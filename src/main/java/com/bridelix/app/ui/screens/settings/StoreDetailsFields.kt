/*
 * Renders the store profile section of the settings screen as a padded column: a header row, then
 * text fields for store name, owner, phone, address, drug licence number, GSTIN and currency
 * symbol. Each field shows the current value of a caller-owned MutableState and writes typed text
 * straight back into it, so whatever code holds those states sees edits immediately. A single
 * canEditStoreDetails flag switches every field between editable and read-only; no validation or
 * trimming is applied to any value.
 */
package com.bridelix.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Reading each state's value during composition subscribes this function to it, so a change made
 * here or elsewhere redraws the affected field. The edit flag is enforced twice per field:
 * readOnly blocks typing, and the check inside onValueChange drops any change that still arrives,
 * leaving the state untouched when editing is off.
 */
@Composable
fun ColumnScope.StoreDetailsFields(
    canEditStoreDetails: Boolean,
    storeName: MutableState<String>,
    ownerName: MutableState<String>,
    storePhone: MutableState<String>,
    storeAddress: MutableState<String>,
    currency: MutableState<String>,
    drugLicenseNumber: MutableState<String>,
    gstin: MutableState<String>
) {
                // The 20dp padding insets the content, and the 12dp spacing separates the header,
                // each full-width field and the paired-field row.
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The icon has no content description because the title text beside it
                        // already names the section, so screen readers skip it.
                        Icon(
                            imageVector = Icons.Default.Store,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Store Profile Details", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    }
                    
                    // Empty or blank input is accepted and stored as typed, for this field and all
                    // the others below.
                    OutlinedTextField(
                        value = storeName.value, 
                        onValueChange = { if (canEditStoreDetails) storeName.value = it },
                        label = { Text("Medical Store Name") }, 
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = !canEditStoreDetails
                    )
                    OutlinedTextField(
                        value = ownerName.value, 
                        onValueChange = { if (canEditStoreDetails) ownerName.value = it },
                        label = { Text("Owner / Manager Name") }, 
                        placeholder = { Text("Dr. John Doe") },
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = !canEditStoreDetails
                    )
                    OutlinedTextField(
                        value = storePhone.value, 
                        onValueChange = { if (canEditStoreDetails) storePhone.value = it },
                        label = { Text("Store Contact Number") }, 
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = !canEditStoreDetails
                    )
                    OutlinedTextField(
                        value = storeAddress.value, 
                        onValueChange = { if (canEditStoreDetails) storeAddress.value = it },
                        label = { Text("Registered Shop Address") }, 
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = !canEditStoreDetails
                    )
                    // Top alignment keeps the two paired fields level at their upper edge if one
                    // becomes taller than the other.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both fields in this row use weight 1f, so they split the width left
                        // after the 10dp gap equally; for example, a 300dp row gives each field
                        // 145dp.
                        OutlinedTextField(
                            value = drugLicenseNumber.value,
                            onValueChange = { if (canEditStoreDetails) drugLicenseNumber.value = it },
                            label = { Text("Drug License No. (DL)") },
                            placeholder = { Text("e.g., MH/PUN/ABC12345") },
                            modifier = Modifier.weight(1f),
                            readOnly = !canEditStoreDetails
                        )
                        OutlinedTextField(
                            value = gstin.value,
                            onValueChange = { if (canEditStoreDetails) gstin.value = it },
                            label = { Text("GSTIN") },
                            placeholder = { Text("22AAAAA0000A1Z5") },
                            modifier = Modifier.weight(1f),
                            readOnly = !canEditStoreDetails
                        )
                    }
                    // The currency symbol is free text with no length limit, so multi-character
                    // values such as a currency code are stored unchanged.
                    OutlinedTextField(
                        value = currency.value, 
                        onValueChange = { if (canEditStoreDetails) currency.value = it },
                        label = { Text("Preferred Currency Symbol") }, 
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = !canEditStoreDetails
                    )
                }
}

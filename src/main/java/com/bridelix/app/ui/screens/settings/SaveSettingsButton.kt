/*
 * Renders a save button that reads the settings form's MutableState fields, turns the two
 * threshold strings into integers, passes everything to SettingsViewModel.updateSettings and then
 * shows a confirmation toast. The sync URL and token are not form fields: they are copied
 * unchanged from the current settings state.
 */
package com.bridelix.app.ui.screens.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.entity.StoreSettingsEntity

/**
 * Each field is state owned by the caller, so the click handler reads the latest typed values when
 * tapped.
 */
@Composable
@Suppress("FunctionName")
fun LazyItemScope.SaveSettingsButton(
    viewModel: SettingsViewModel,
    storeName: MutableState<String>,
    ownerName: MutableState<String>,
    storePhone: MutableState<String>,
    storeAddress: MutableState<String>,
    drugLicenseNumber: MutableState<String>,
    gstin: MutableState<String>,
    currency: MutableState<String>,
    lowStockStr: MutableState<String>,
    expiryWindowStr: MutableState<String>,
    settings: State<StoreSettingsEntity>,
    context: Context
) {
    // toIntOrNull turns "30" into 30 and keeps "-5" as -5, while "abc", an empty field or
    // "99999999999" (beyond Int range) become null and fall back to 10 for low stock or 60 for the
    // expiry window. The toast appears right after updateSettings is called, whatever that call
    // does.
    Button(
        onClick = {
            // Non-numeric threshold input falls back to the default values
            viewModel.updateSettings(
                storeName = storeName.value,
                ownerName = ownerName.value,
                storePhone = storePhone.value,
                storeAddress = storeAddress.value,
                drugLicenseNumber = drugLicenseNumber.value,
                gstin = gstin.value,
                currency = currency.value,
                lowStock = lowStockStr.value.toIntOrNull() ?: 10,
                expiryWindow = expiryWindowStr.value.toIntOrNull() ?: 60,
                tursoUrl = settings.value.tursoSyncUrl,
                tursoToken = settings.value.tursoAuthToken
            )
            Toast.makeText(context, "Store settings saved successfully!", Toast.LENGTH_SHORT).show()
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp),
        shape = RoundedCornerShape(16.dp)
    ) {
        Text("Save Configuration Settings", fontWeight = FontWeight.Bold)
    }
}

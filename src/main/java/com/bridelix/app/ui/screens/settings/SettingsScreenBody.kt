/*
 * Renders the settings screen as a single lazy list whose sections depend on three flags. Store
 * profile, stock thresholds and a save button appear only when canEditStoreProfile is set; the
 * sync card and logout always show; staff accounts need canManageUsers; the reset card needs
 * isSuperAdmin. Values come down as parameters and edits go back up through callbacks, and stateOf
 * wraps each value and its callback as a MutableState for pieces that expect one. The buttons that
 * open dialogs first reset that dialog's inputs through callbacks and then raise its show flag,
 * while sync and user removal call the view model directly.
 */
package com.bridelix.app.ui.screens.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.entity.UserEntity
import com.bridelix.app.data.sync.SyncState
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The settings list. It holds no state of its own: every value comes from [SettingsScreen] and
 * every edit goes back through a change callback; the dialogs open through their show callbacks.
 */
@Composable
fun SettingsScreenBody(
    padding: PaddingValues,
    storeName: String,
    onStoreNameChange: (String) -> Unit,
    canEditStoreProfile: Boolean,
    ownerName: String,
    onOwnerNameChange: (String) -> Unit,
    storePhone: String,
    onStorePhoneChange: (String) -> Unit,
    storeAddress: String,
    onStoreAddressChange: (String) -> Unit,
    drugLicenseNumber: String,
    onDrugLicenseNumberChange: (String) -> Unit,
    gstin: String,
    onGstinChange: (String) -> Unit,
    currency: String,
    onCurrencyChange: (String) -> Unit,
    canManageUsers: Boolean,
    staffList: List<UserEntity>,
    isSuperAdmin: Boolean,
    viewModel: SettingsViewModel,
    context: Context,
    lowStockStr: String,
    onLowStockStrChange: (String) -> Unit,
    expiryWindowStr: String,
    onExpiryWindowStrChange: (String) -> Unit,
    syncState: SyncState,
    lastSyncTime: Long,
    dateFormatter: SimpleDateFormat,
    settings: StoreSettingsEntity,
    onLogout: () -> Unit,
    onCreateUsernameChange: (String) -> Unit,
    onCreatePasswordChange: (String) -> Unit,
    onCreateFullNameChange: (String) -> Unit,
    onCreateRoleChange: (String) -> Unit,
    onAddUserErrorMessageChange: (String?) -> Unit,
    onShowAddUserDialogChange: (Boolean) -> Unit,
    onEditOriginalUsernameChange: (String) -> Unit,
    onEditUsernameChange: (String) -> Unit,
    onEditPasswordChange: (String) -> Unit,
    onEditFullNameChange: (String) -> Unit,
    onEditRoleChange: (String) -> Unit,
    onEditUserErrorMessageChange: (String?) -> Unit,
    onShowEditUserDialogChange: (Boolean) -> Unit,
    onSuperAdminPasswordInputChange: (String) -> Unit,
    onResetErrorMessageChange: (String?) -> Unit,
    onResetSalesCheckedChange: (Boolean) -> Unit,
    onResetProductsCheckedChange: (Boolean) -> Unit,
    onResetExpensesCheckedChange: (Boolean) -> Unit,
    onShowResetDialogChange: (Boolean) -> Unit
) {
    // The field pieces and the save button take MutableStates; these write through the callbacks.
    val storeNameState = stateOf(storeName, onStoreNameChange)
    // stateOf is called again on every recomposition, each time capturing the newest parameter
    // value, so a read through any wrapper matches what the caller currently holds.
    val ownerNameState = stateOf(ownerName, onOwnerNameChange)
    val storePhoneState = stateOf(storePhone, onStorePhoneChange)
    val storeAddressState = stateOf(storeAddress, onStoreAddressChange)
    val drugLicenseNumberState = stateOf(drugLicenseNumber, onDrugLicenseNumberChange)
    val gstinState = stateOf(gstin, onGstinChange)
    val currencyState = stateOf(currency, onCurrencyChange)
    val lowStockState = stateOf(lowStockStr, onLowStockStrChange)
    val expiryWindowState = stateOf(expiryWindowStr, onExpiryWindowStrChange)
    // rememberUpdatedState keeps one State object across recompositions and swaps in the latest
    // settings entity each time, so code holding this State reads the current entity rather than
    // the one captured on first composition.
    val settingsState = rememberUpdatedState(settings)

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Only the heading item is unconditional; every other section below is chosen by a flag or
        // always shown, as its own condition states.
        item {
            Text("Store Settings", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
        // When this flag is false none of the next three items are emitted, so the profile card,
        // the threshold card and the save button all disappear together.
        if (canEditStoreProfile) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    // canEditStoreDetails is always true at this point, since this call sits
                    // inside the canEditStoreProfile check.
                    StoreDetailsFields(
                        canEditStoreDetails = canEditStoreProfile,
                        storeName = storeNameState,
                        ownerName = ownerNameState,
                        storePhone = storePhoneState,
                        storeAddress = storeAddressState,
                        currency = currencyState,
                        drugLicenseNumber = drugLicenseNumberState,
                        gstin = gstinState
                    )
                }
            }
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Stock Alert Thresholds", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        // The threshold fields bind straight to the raw strings and callbacks,
                        // while the save button gets lowStockState and expiryWindowState wrapping
                        // those same values, so it sees exactly what was typed. The Number
                        // keyboard type only picks the soft keyboard, so the text stays free-form
                        // until something parses it.
                        OutlinedTextField(
                            value = lowStockStr,
                            onValueChange = onLowStockStrChange,
                            label = { Text("Default Low Stock Threshold") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = expiryWindowStr,
                            onValueChange = onExpiryWindowStrChange,
                            label = { Text("Expiry Alert Window (Days)") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true
                        )
                    }
                }
            }
            item {
                // The save button gets every wrapped value plus the settings State and the
                // context, and the whole profile is handed over in one call.
                SaveSettingsButton(
                    viewModel = viewModel,
                    storeName = storeNameState,
                    ownerName = ownerNameState,
                    storePhone = storePhoneState,
                    storeAddress = storeAddressState,
                    drugLicenseNumber = drugLicenseNumberState,
                    gstin = gstinState,
                    currency = currencyState,
                    lowStockStr = lowStockState,
                    expiryWindowStr = expiryWindowState,
                    settings = settingsState,
                    context = context
                )
            }
        }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Turso Cloud Sync", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    // syncState is an enum, so this shows the constant's name as written, for
                    // example SYNCING.
                    Text("Status: ${syncState.name}")
                    // A time of 0 means no sync has finished yet.
                    Text("Last synced: ${if (lastSyncTime > 0L) dateFormatter.format(Date(lastSyncTime)) else "Never"}")
                    // The button is disabled while the state is SYNCING, so this screen cannot
                    // start a second sync on top of one already running. It becomes enabled again
                    // once the caller passes any other state.
                    Button(
                        onClick = { viewModel.triggerTursoSync() },
                        enabled = syncState != SyncState.SYNCING,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Sync Now")
                    }
                }
            }
        }
        if (canManageUsers) {
            item {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Staff Accounts", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    // The show flag is raised last, after the previous attempt's fields and error
                    // have been cleared, so the dialog never opens with leftover input.
                    Button(onClick = {
                        // The add dialog opens empty, with CASHIER preselected.
                        onCreateUsernameChange("")
                        onCreatePasswordChange("")
                        onCreateFullNameChange("")
                        onCreateRoleChange("CASHIER")
                        onAddUserErrorMessageChange(null)
                        onShowAddUserDialogChange(true)
                    }) {
                        Text("Add User")
                    }
                }
            }
            // Rows are keyed by username, so each row stays with its account when the list is
            // reordered or shrinks. LazyColumn requires keys to be unique, so two entries with the
            // same username would make it fail.
            items(staffList, key = { it.username }) { user ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(user.fullName, fontWeight = FontWeight.Bold)
                            // For a user named cashier1 with role CASHIER, this line reads
                            // "@cashier1 · CASHIER".
                            Text("@${user.username} · ${user.role}", style = MaterialTheme.typography.bodySmall)
                        }
                        // The original username is set in its own state, apart from the editable
                        // username, so the account's name from before editing stays available
                        // however the username field is changed.
                        IconButton(onClick = {
                            // The edit dialog opens filled with the account as stored, password
                            // hash included, so saving without retyping keeps it.
                            onEditOriginalUsernameChange(user.username)
                            onEditUsernameChange(user.username)
                            onEditPasswordChange(user.passwordHash)
                            onEditFullNameChange(user.fullName)
                            onEditRoleChange(user.role)
                            onEditUserErrorMessageChange(null)
                            onShowEditUserDialogChange(true)
                        }) {
                            Icon(Icons.Default.Edit, contentDescription = "Edit ${user.username}")
                        }
                        // The tap goes straight to the view model with two callbacks. On success a
                        // short toast names the deleted account; on failure the message the view
                        // model supplies is shown in a long toast.
                        IconButton(onClick = {
                            viewModel.removeUser(
                                user.username,
                                { Toast.makeText(context, "User @${user.username} deleted.", Toast.LENGTH_SHORT).show() },
                                { msg -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show() }
                            )
                        }) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete ${user.username}", tint = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
        // This card is the only entry point to the reset dialog, so only a super admin can reach
        // the wipe flow from this screen.
        if (isSuperAdmin) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Danger Zone", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium)
                        Text("Permanently delete bills, products or expenses, here and in the cloud. Wiping all three is a full factory reset.", style = MaterialTheme.typography.bodySmall)
                        // The error container colour marks this as the one destructive action on
                        // the screen. The click only clears the dialog inputs and opens it;
                        // nothing is deleted until the dialog does so.
                        Button(
                            onClick = {
                                // The reset dialog opens with nothing ticked and no password.
                                onSuperAdminPasswordInputChange("")
                                onResetErrorMessageChange(null)
                                onResetSalesCheckedChange(false)
                                onResetProductsCheckedChange(false)
                                onResetExpensesCheckedChange(false)
                                onShowResetDialogChange(true)
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("Reset / Wipe Data")
                        }
                    }
                }
            }
        }
        // Logout is the last item and is emitted for every role, so even a user with no
        // permissions has the sync card and this button.
        item {
            LogoutButton(viewModel, onLogout)
        }
    }
}

/**
 * A MutableState over a value the caller holds: reads give [current], writes go to [onChange].
 */
private fun <T> stateOf(current: T, onChange: (T) -> Unit): MutableState<T> = object : MutableState<T> {
    // A write only calls onChange and does not change what reads return. With current "Acme",
    // setting "Acme Ltd" calls onChange("Acme Ltd"), but value still reads "Acme" until the caller
    // recomposes with the new string.
    override var value: T
        get() = current
        set(newValue) = onChange(newValue)

    // component1 and component2 allow destructuring as val (value, setValue) = state, giving the
    // captured value and the callback itself.
    override fun component1(): T = current

    // The setter returned here is the caller's own callback, so calling it has the same effect as
    // assigning value.
    override fun component2(): (T) -> Unit = onChange
}

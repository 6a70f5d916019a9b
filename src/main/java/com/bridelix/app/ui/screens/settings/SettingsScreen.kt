/*
 * Renders the settings page and the three dialogs it can open: add a staff account, edit an
 * account, and selectively wipe data. Stored settings, sync status, last sync time and the user
 * list come from SettingsViewModel flows and are collected as Compose state. The store-profile
 * fields are copied into local editable state, and role checks derived from the logged-in user
 * decide which controls are enabled. Layout is delegated to SettingsScreenBody, which receives
 * every value and a setter for every piece of dialog state. The dialogs are drawn after the
 * Scaffold. Their confirm buttons call view-model methods with a success callback and a failure
 * callback, and the failure callback writes the message that the dialog displays.
 */
package com.bridelix.app.ui.screens.settings

import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun SettingsScreen(
    onLogout: () -> Unit = {},
    viewModel: SettingsViewModel = hiltViewModel()
) {
    // Each collectAsState subscription recomposes the screen whenever its flow emits. The settings
    // value is also the key for the editable copies below, so every new settings emission reaches
    // those fields.
    val settings by viewModel.settings.collectAsState()
    val syncState by viewModel.syncState.collectAsState()
    val lastSyncTime by viewModel.lastSyncTime.collectAsState()
    val staffList by viewModel.users.collectAsState()

    // Keying remember on settings rebuilds these local copies whenever a settings object that is
    // not equal to the previous one is emitted. Any unsaved typing is then replaced with the
    // stored value. For example, if the user types a new store name and the view model then emits
    // updated settings, the field shows the emitted storeName again.
    var storeName by remember(settings) { mutableStateOf(settings.storeName) }
    var ownerName by remember(settings) { mutableStateOf(settings.ownerName) }
    var storePhone by remember(settings) { mutableStateOf(settings.storePhone) }
    var storeAddress by remember(settings) { mutableStateOf(settings.storeAddress) }
    var drugLicenseNumber by remember(settings) { mutableStateOf(settings.drugLicenseNumber) }
    var gstin by remember(settings) { mutableStateOf(settings.gstin) }
    var currency by remember(settings) { mutableStateOf(settings.currencySymbol) }
    // The threshold and alert window are held as text so the field can show partial or empty input
    // while the user types. This composable only passes them on as strings and never parses them
    // itself.
    var lowStockStr by remember(settings) { mutableStateOf(settings.defaultLowStockThreshold.toString()) }
    var expiryWindowStr by remember(settings) { mutableStateOf(settings.expiryAlertWindowDays.toString()) }

    // These dialog flags and inputs use remember with no key, so settings emissions do not reset
    // them. They are not kept through configuration changes, because plain remember is not saved
    // state. Nothing in this composable clears them when a dialog closes, so reopening a dialog
    // shows the last values unless a setter passed to the body resets them first.
    var showResetDialog by remember { mutableStateOf(false) }
    var superAdminPasswordInput by remember { mutableStateOf("") }
    var resetErrorMessage by remember { mutableStateOf<String?>(null) }
    var resetSalesChecked by remember { mutableStateOf(false) }
    var resetProductsChecked by remember { mutableStateOf(false) }
    var resetExpensesChecked by remember { mutableStateOf(false) }

    var showAddUserDialog by remember { mutableStateOf(false) }
    var createUsernameInput by remember { mutableStateOf("") }
    var createPasswordInput by remember { mutableStateOf("") }
    var createFullNameInput by remember { mutableStateOf("") }
    // New accounts default to the CASHIER role until the user picks another chip.
    var createRoleInput by remember { mutableStateOf("CASHIER") }
    var addUserErrorMessage by remember { mutableStateOf<String?>(null) }

    var showEditUserDialog by remember { mutableStateOf(false) }
    // Holds the username of the account being edited. It is kept separate from editUsernameInput
    // so the username can be changed while the original still identifies the record passed to
    // editUser.
    var editOriginalUsername by remember { mutableStateOf("") }
    var editUsernameInput by remember { mutableStateOf("") }
    var editPasswordInput by remember { mutableStateOf("") }
    var editFullNameInput by remember { mutableStateOf("") }
    var editRoleInput by remember { mutableStateOf("CASHIER") }
    var editUserErrorMessage by remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    // The formatter is created once, using the locale in effect at first composition. It is handed
    // to the body to format lastSyncTime.
    val dateFormatter = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }

    // Role checks
    val currentUserRole = settings.loggedInUserRole
    // Both role comparisons ignore case, so a stored role of "super_admin" or "Admin" still
    // matches.
    val isSuperAdmin = currentUserRole.equals("SUPER_ADMIN", ignoreCase = true)
    val isAdminOnly = currentUserRole.equals("ADMIN", ignoreCase = true)
    // Either admin role may edit the store profile, but only SUPER_ADMIN gets canManageUsers. An
    // ADMIN can therefore change store details but not staff accounts.
    val canEditStoreProfile = isSuperAdmin || isAdminOnly
    val canManageUsers = isSuperAdmin

    // The top bar slot is empty, and the Scaffold's content padding goes straight to the body. The
    // body receives a setter for every dialog field so its buttons can prefill inputs, for example
    // the edit fields and editOriginalUsername, before setting the matching show flag to true.
    Scaffold(
        topBar = { }
    ) { padding ->
        SettingsScreenBody(
            padding = padding,
            storeName = storeName,
            onStoreNameChange = { storeName = it },
            canEditStoreProfile = canEditStoreProfile,
            ownerName = ownerName,
            onOwnerNameChange = { ownerName = it },
            storePhone = storePhone,
            onStorePhoneChange = { storePhone = it },
            storeAddress = storeAddress,
            onStoreAddressChange = { storeAddress = it },
            drugLicenseNumber = drugLicenseNumber,
            onDrugLicenseNumberChange = { drugLicenseNumber = it },
            gstin = gstin,
            onGstinChange = { gstin = it },
            currency = currency,
            onCurrencyChange = { currency = it },
            canManageUsers = canManageUsers,
            staffList = staffList,
            isSuperAdmin = isSuperAdmin,
            viewModel = viewModel,
            context = context,
            lowStockStr = lowStockStr,
            onLowStockStrChange = { lowStockStr = it },
            expiryWindowStr = expiryWindowStr,
            onExpiryWindowStrChange = { expiryWindowStr = it },
            syncState = syncState,
            lastSyncTime = lastSyncTime,
            dateFormatter = dateFormatter,
            settings = settings,
            onLogout = onLogout,
            onCreateUsernameChange = { createUsernameInput = it },
            onCreatePasswordChange = { createPasswordInput = it },
            onCreateFullNameChange = { createFullNameInput = it },
            onCreateRoleChange = { createRoleInput = it },
            onAddUserErrorMessageChange = { addUserErrorMessage = it },
            onShowAddUserDialogChange = { showAddUserDialog = it },
            onEditOriginalUsernameChange = { editOriginalUsername = it },
            onEditUsernameChange = { editUsernameInput = it },
            onEditPasswordChange = { editPasswordInput = it },
            onEditFullNameChange = { editFullNameInput = it },
            onEditRoleChange = { editRoleInput = it },
            onEditUserErrorMessageChange = { editUserErrorMessage = it },
            onShowEditUserDialogChange = { showEditUserDialog = it },
            onSuperAdminPasswordInputChange = { superAdminPasswordInput = it },
            onResetErrorMessageChange = { resetErrorMessage = it },
            onResetSalesCheckedChange = { resetSalesChecked = it },
            onResetProductsCheckedChange = { resetProductsChecked = it },
            onResetExpensesCheckedChange = { resetExpensesChecked = it },
            onShowResetDialogChange = { showResetDialog = it }
        )
    }
    // Add User Dialog
    if (showAddUserDialog) {
        // Dismissing by tapping outside or pressing Cancel only hides the dialog. Typed values and
        // any error stay in state.
        AlertDialog(
            onDismissRequest = { showAddUserDialog = false },
            title = { Text("Add Store Staff / Admin") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Create credentials for store staff or secondary admin:", style = MaterialTheme.typography.bodyMedium)
                    // Every field in this dialog clears addUserErrorMessage on each keystroke, so
                    // a failure message from the view model disappears as soon as the user edits
                    // anything.
                    OutlinedTextField(
                        value = createFullNameInput,
                        onValueChange = { createFullNameInput = it; addUserErrorMessage = null },
                        label = { Text("Full Name (e.g. John Doe)") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = createUsernameInput,
                        onValueChange = { createUsernameInput = it; addUserErrorMessage = null },
                        label = { Text("Username (e.g. jdoe)") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    // PasswordVisualTransformation only masks what is shown. createPasswordInput
                    // still holds the plain text that is passed to createNewUser.
                    OutlinedTextField(
                        value = createPasswordInput,
                        onValueChange = { createPasswordInput = it; addUserErrorMessage = null },
                        label = { Text("Password") },
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    Text("User Role:", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The SUPER_ADMIN chip is offered only when the current user is a super
                        // admin. Otherwise three roles are listed, and if createRoleInput held a
                        // value not in the list, no chip would show as selected.
                        val availableRoles = if (isSuperAdmin) listOf("CASHIER", "PHARMACIST", "ADMIN", "SUPER_ADMIN") else listOf("CASHIER", "PHARMACIST", "ADMIN")
                        availableRoles.forEach { roleName ->
                            FilterChip(
                                selected = createRoleInput == roleName,
                                onClick = { createRoleInput = roleName },
                                label = { Text(roleName) }
                            )
                        }
                    }
                    // The message appears only after createNewUser reports a failure, and it
                    // clears on the next edit to any field.
                    addUserErrorMessage?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.createNewUser(
                            createUsernameInput,
                            createPasswordInput,
                            createFullNameInput,
                            createRoleInput,
                            {
                                // This success callback reads createUsernameInput when it runs, so
                                // the toast names the username that was current at that moment.
                                // The inputs themselves are left as typed.
                                showAddUserDialog = false
                                Toast.makeText(context, "User '$createUsernameInput' created successfully! You can now log in with these details.", Toast.LENGTH_LONG).show()
                            },
                            { msg -> addUserErrorMessage = msg }
                        )
                    },
                    shape = RoundedCornerShape(10.dp)
                ) {
                    // The button label promises local caching, but what is actually stored is
                    // decided by viewModel.createNewUser.
                    Text("Add & Cache Locally")
                }
            },
            dismissButton = { TextButton(onClick = { showAddUserDialog = false }) { Text("Cancel") } }
        )
    }

    // Edit User Dialog
    if (showEditUserDialog) {
        AlertDialog(
            onDismissRequest = { showEditUserDialog = false },
            title = { Text("Edit Account Details") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The heading uses the original username, so it stays fixed while the Username
                    // field below is being changed.
                    Text("Update account details for @$editOriginalUsername:", style = MaterialTheme.typography.bodyMedium)
                    OutlinedTextField(
                        value = editFullNameInput,
                        onValueChange = { editFullNameInput = it; editUserErrorMessage = null },
                        label = { Text("Full Name") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = editUsernameInput,
                        onValueChange = { editUsernameInput = it; editUserErrorMessage = null },
                        label = { Text("Username") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    // The new password is passed to editUser exactly as typed, empty or not. How
                    // an empty value is treated is up to the view model.
                    OutlinedTextField(
                        value = editPasswordInput,
                        onValueChange = { editPasswordInput = it; editUserErrorMessage = null },
                        label = { Text("New Password") },
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    Text("User Role:", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The when branches are checked in order, so the account named mainadmin,
                        // in any letter case, gets only the SUPER_ADMIN chip, even when a super
                        // admin is editing it. For example, editing "MainAdmin" shows a single
                        // chip. If editRoleInput held CASHIER, no chip would be selected, yet
                        // CASHIER would still be sent on save.
                        val availableRoles = when {
                            editOriginalUsername.equals("mainadmin", ignoreCase = true) -> listOf("SUPER_ADMIN")
                            isSuperAdmin -> listOf("CASHIER", "PHARMACIST", "ADMIN", "SUPER_ADMIN")
                            else -> listOf("CASHIER", "PHARMACIST", "ADMIN")
                        }
                        availableRoles.forEach { roleName ->
                            FilterChip(
                                selected = editRoleInput == roleName,
                                onClick = { editRoleInput = roleName },
                                label = { Text(roleName) }
                            )
                        }
                    }
                    // Set by the failure callback of editUser and cleared by any edit to the three
                    // text fields.
                    editUserErrorMessage?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.editUser(
                            editOriginalUsername,
                            editUsernameInput,
                            editPasswordInput,
                            editFullNameInput,
                            editRoleInput,
                            {
                                // On success the dialog closes, and the toast shows the value of
                                // editUsernameInput when the callback runs, which is the new
                                // username rather than the original.
                                showEditUserDialog = false
                                Toast.makeText(context, "User details for @$editUsernameInput updated!", Toast.LENGTH_SHORT).show()
                            },
                            { msg -> editUserErrorMessage = msg }
                        )
                    },
                    shape = RoundedCornerShape(10.dp)
                ) {
                    Text("Save Changes")
                }
            },
            dismissButton = { TextButton(onClick = { showEditUserDialog = false }) { Text("Cancel") } }
        )
    }

    // Selective Reset confirmation dialog
    if (showResetDialog) {
        // The selective reset dialog sends the super admin password and three independent flags to
        // resetSelectiveData. Which combinations are allowed, including none checked, is checked
        // by the view model, and any refusal comes back through the error callback.
        AlertDialog(
            onDismissRequest = { showResetDialog = false },
            title = { Text("Custom Reset & Wipe Cloud Data") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The prompt says the deletion covers both the local database and the cloud
                    // copy, and this text is the only warning before the red confirm button.
                    Text("Select what data you want to delete permanently from local database & Turso Cloud:", style = MaterialTheme.typography.bodyMedium)
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Each checkbox row maps to one flag passed in the same order: sales, then
                        // products, then expenses.
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = resetSalesChecked,
                                onCheckedChange = { resetSalesChecked = it }
                            )
                            Text("Bills & Sales History (All Receipts)", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        }
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = resetProductsChecked,
                                onCheckedChange = { resetProductsChecked = it }
                            )
                            Text("Product Catalog & Stock Batches", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        }
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = resetExpensesChecked,
                                onCheckedChange = { resetExpensesChecked = it }
                            )
                            Text("Store Expense Logs", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }

                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))

                    // The isError styling follows resetErrorMessage, so clearing the message on
                    // each keystroke also removes the red outline right away. The Password
                    // keyboard type asks the input method for a password layout.
                    OutlinedTextField(
                        value = superAdminPasswordInput,
                        onValueChange = {
                            superAdminPasswordInput = it
                            resetErrorMessage = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Super Admin Password") },
                        placeholder = { Text("Enter your password") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        shape = RoundedCornerShape(12.dp),
                        isError = resetErrorMessage != null
                    )

                    // Shown below the password field when resetSelectiveData reports a failure,
                    // such as a rejected password.
                    resetErrorMessage?.let {
                        Text(
                            text = it,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.resetSelectiveData(
                            superAdminPasswordInput,
                            resetSalesChecked,
                            resetProductsChecked,
                            resetExpensesChecked,
                            { summary, isFullReset ->
                                showResetDialog = false
                                // The success callback receives a summary string and an
                                // isFullReset flag. The toast adds " wiped successfully!" to the
                                // summary, so a summary of "Sales" would read "Sales wiped
                                // successfully!".
                                Toast.makeText(context, "$summary wiped successfully!", Toast.LENGTH_LONG).show()
                                // Only when the view model reports a full reset is onLogout
                                // called, after the dialog has been closed. A partial wipe leaves
                                // the user on this screen.
                                if (isFullReset) {
                                    onLogout()
                                }
                            },
                            { msg -> resetErrorMessage = msg }
                        )
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    // The confirm button uses the theme's error color to mark the action as
                    // destructive, unlike the plain buttons in the two user dialogs.
                    Text("Wipe Selected Records")
                }
            },
            dismissButton = { TextButton(onClick = { showResetDialog = false }) { Text("Cancel") } }
        )
    }
}

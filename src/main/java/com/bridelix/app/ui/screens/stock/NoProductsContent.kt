/*
 * Centres a "no products" message and a register button in a padded column. The button only sets
 * the shared flag to true. The screen that owns the flag shows the registration dialog and later
 * closes it.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shown when the search finds no product; offers to register one.
 */
@Composable
fun NoProductsContent(isRegisterDialogOpen: MutableState<Boolean>) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("No products found", style = MaterialTheme.typography.titleSmall)
        // If the dialog is already open, setting the flag to true again changes nothing.
        Button(onClick = { isRegisterDialogOpen.value = true }) { Text("Register New Product") }
    }
}

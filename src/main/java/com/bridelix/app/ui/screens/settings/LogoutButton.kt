/*
 * Renders a full-width outlined button in the theme's error color that, when tapped, hands logout
 * to SettingsViewModel along with the caller's onLogout callback.
 */
package com.bridelix.app.ui.screens.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Declared on LazyItemScope, so it can only be called from inside a lazy list item such as a
 * LazyColumn entry.
 */
@Composable
@Suppress("FunctionName")
fun LazyItemScope.LogoutButton(viewModel: SettingsViewModel, onLogout: () -> Unit) {
    // onLogout is not called here but passed to viewModel.logout, so whether and when it runs
    // depends on that method.
    OutlinedButton(
        onClick = {
            viewModel.logout(onLogout)
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.colorScheme.error
        )
    ) {
        // No content description is set, since the Text label beside the icon already names the
        // action.
        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Secure Terminal Logout", fontWeight = FontWeight.Bold)
    }
}

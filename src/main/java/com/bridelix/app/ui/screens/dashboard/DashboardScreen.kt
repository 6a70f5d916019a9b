package com.bridelix.app.ui.screens.dashboard

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun DashboardScreen(
    onNewSale: () -> Unit,
    onViewProducts: () -> Unit,
    onSearch: (String) -> Unit,
    onAddStock: (String) -> Unit
) {
    Text("Dashboard")
}

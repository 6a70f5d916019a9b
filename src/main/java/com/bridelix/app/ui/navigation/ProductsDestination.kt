/*
 * Reads the filter and openAdd arguments from the back stack entry and hands them to
 * ProductsScreen. Its add-stock request goes to the add-stock route with barcode and product id,
 * and back is a plain pop.
 */
package com.bridelix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.bridelix.app.ui.screens.products.ProductsScreen

class ProductsDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // getString gives null for an absent key, so "ALL" covers that case and a null bundle.
        // getBoolean already gives false for an absent key, so the elvis only applies when
        // arguments is null.
        val filterArg = backStackEntry.arguments?.getString("filter") ?: "ALL"; val openAddArg = backStackEntry.arguments?.getBoolean("openAdd") ?: false
        ProductsScreen(filter = filterArg, openAddSheet = openAddArg,
            onAddStock = { barcode: String, productId: Long -> navController.navigate(Screen.AddStock.createRoute(barcode, productId)) },
            onBack = { navController.popBackStack() })
    }
}

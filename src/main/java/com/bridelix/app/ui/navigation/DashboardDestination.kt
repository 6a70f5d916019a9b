/*
 * Turns DashboardScreen callbacks into navigation calls on the shared NavHostController. New sale
 * and add stock push single-top routes. The two products actions treat the products route as a
 * top-level destination, saving and restoring back stack state above the graph's start
 * destination.
 */
package com.bridelix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import com.bridelix.app.ui.screens.dashboard.DashboardScreen

class DashboardDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        DashboardScreen(
            onNewSale = {
                navController.navigate(Screen.NewSale.createRoute()) { launchSingleTop = true }
            },
            onViewProducts = {
                navController.navigate(Screen.Products.createRoute("ALL", true)) {
                    // Popping to the start destination with saveState stops the stack from growing
                    // on repeated switches, and restoreState brings back the products screen's
                    // earlier state.
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true; restoreState = true }
            },
            onSearch = {
                    filter: String -> navController.navigate(Screen.Products.createRoute(filter)) {
                // onSearch uses the one-argument route builder with the given filter, while
                // onViewProducts passes "ALL" and true.
                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                launchSingleTop = true; restoreState = true } },
            onAddStock = {
                    barcode: String -> navController.navigate(Screen.AddStock.createRoute(barcode))
                { launchSingleTop = true } })
    }
}

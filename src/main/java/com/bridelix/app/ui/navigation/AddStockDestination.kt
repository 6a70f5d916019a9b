/*
 * Wraps AddStockScreen as a navigation destination whose back and done callbacks behave the same:
 * pop the back stack, or open the dashboard route when nothing was popped.
 */
package com.bridelix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.bridelix.app.ui.screens.stock.AddStockScreen

class AddStockDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        AddStockScreen(
            onBack = {
                if (!navController.popBackStack()) {
                    // popBackStack returns false when there is no entry to pop, so the user still
                    // lands on the dashboard instead of staying here.
                    navController.navigate(Screen.Dashboard.route)
                }
            },
            onDone = {
                if (!navController.popBackStack()) {
                    navController.navigate(Screen.Dashboard.route)
                }
            }
        )
    }
}

package com.bridelix.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.bridelix.app.ui.MainViewModel
import com.bridelix.app.ui.navigation.AddStockDestination
import com.bridelix.app.ui.navigation.DashboardDestination
import com.bridelix.app.ui.navigation.ProductsDestination
import com.bridelix.app.ui.navigation.Screen
import com.bridelix.app.ui.navigation.bottomNavItems
import com.bridelix.app.ui.screens.history.SalesHistoryScreen
import com.bridelix.app.ui.screens.login.LoginScreen
import com.bridelix.app.ui.screens.reports.ReportsScreen
import com.bridelix.app.ui.screens.sale.NewSaleScreen
import com.bridelix.app.ui.screens.settings.SettingsScreen
import com.bridelix.app.ui.theme.BrideLixTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * The single activity. A FragmentActivity, so that BiometricPrompt can run from the login screen.
 */
@AndroidEntryPoint(FragmentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * The NavHost's controller once composed, so a test can open a route as another screen would
     * (the Dashboard's scan handing a decoded barcode to Add Stock, say).
     */
    internal var navController: NavHostController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BrideLixTheme {
                BrideLixApp()
            }
        }
    }
}

/**
 * Shows a loading state until the settings row is read, then Dashboard when logged in, else
 * Login; whenever the login ends (expiry, logout, reset) it goes back to Login.
 */
@Composable
private fun BrideLixApp(mainViewModel: MainViewModel = hiltViewModel()) {
    val settings by mainViewModel.settingsState.collectAsStateWithLifecycle()
    val current = settings
    if (current == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    val navController = rememberNavController()
    val activity = LocalContext.current as? MainActivity
    SideEffect { activity?.navController = navController }
    val startRoute = if (current.isLoggedIn) Screen.Dashboard.route else Screen.Login.route
    LaunchedEffect(current.isLoggedIn) {
        if (!current.isLoggedIn && navController.currentDestination?.route != Screen.Login.route) {
            navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
        }
    }
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    Scaffold(
        bottomBar = {
            if (currentRoute != null && currentRoute != Screen.Login.route) {
                BottomBar(navController, currentRoute)
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = startRoute, modifier = Modifier.padding(padding)) {
            composable(Screen.Login.route) {
                LoginScreen(onLoginSuccess = {
                    navController.navigate(Screen.Dashboard.route) {
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                })
            }
            composable(Screen.Dashboard.route) { entry ->
                with(DashboardDestination(navController)) { invoke(entry) }
            }
            composable(
                Screen.NewSale.route,
                arguments = listOf(navArgument("barcode") { type = NavType.StringType; defaultValue = "" })
            ) {
                NewSaleScreen(onDone = { navController.popBackStack() })
            }
            composable(Screen.SalesHistory.route) { SalesHistoryScreen() }
            composable(Screen.Reports.route) { ReportsScreen() }
            composable(Screen.Settings.route) {
                SettingsScreen(onLogout = {
                    if (navController.currentDestination?.route != Screen.Login.route) {
                        navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
                    }
                })
            }
            // The bottom bar opens these routes without their query, so the defaults apply.
            composable(
                Screen.Products.route,
                arguments = listOf(
                    navArgument("filter") { type = NavType.StringType; defaultValue = "ALL" },
                    navArgument("openAdd") { type = NavType.BoolType; defaultValue = false }
                )
            ) { entry ->
                with(ProductsDestination(navController)) { invoke(entry) }
            }
            composable(
                Screen.AddStock.route,
                arguments = listOf(
                    navArgument("barcode") { type = NavType.StringType; defaultValue = "" },
                    navArgument("productId") { type = NavType.LongType; defaultValue = 0L }
                )
            ) { entry ->
                with(AddStockDestination(navController)) { invoke(entry) }
            }
        }
    }
}

@Composable
private fun BottomBar(navController: NavHostController, currentRoute: String) {
    NavigationBar {
        bottomNavItems.forEach { screen ->
            NavigationBarItem(
                selected = currentRoute == screen.route,
                onClick = {
                    navController.navigate(screen.route.substringBefore('?')) {
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { screen.icon?.let { Icon(it, contentDescription = screen.title) } },
                label = { Text(screen.title) }
            )
        }
    }
}

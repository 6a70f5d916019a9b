/*
 * Defines each navigable destination as a singleton that carries its route pattern, display title
 * and optional icon. Destinations that take optional arguments pair a pattern holding {name}
 * placeholders with a createRoute builder that fills the same query keys with real values. A
 * top-level list picks the destinations meant for the bottom bar.
 */
package com.bridelix.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

sealed class Screen(val route: String, val title: String, val icon: ImageVector? = null) {
    object Login : Screen("login", "Login")
    object Dashboard : Screen("dashboard", "Home", Icons.Default.Dashboard)
    object Products : Screen("products?filter={filter}&openAdd={openAdd}", "Products", Icons.Default.MedicalServices) {
        /**
         * With the defaults this gives "products?filter=ALL&openAdd=false"; the query keys must
         * match the {filter} and {openAdd} placeholders in the pattern above.
         */
        fun createRoute(filter: String = "ALL", openAdd: Boolean = false) = "products?filter=$filter&openAdd=$openAdd"
    }
    object NewSale : Screen("new_sale?barcode={barcode}", "New Sale", Icons.Default.PointOfSale) {
        /**
         * With the default, the route ends in "barcode=" with an empty value.
         */
        fun createRoute(barcode: String = "") = "new_sale?barcode=$barcode"
    }
    object SalesHistory : Screen("sales_history", "Bills", Icons.Default.ReceiptLong)
    object Reports : Screen("reports", "Reports", Icons.Default.BarChart)
    object Settings : Screen("settings", "Settings", Icons.Default.Settings)
    object AddStock : Screen("add_stock?barcode={barcode}&productId={productId}", "Add Stock", Icons.Default.AddBox) {
        /**
         * For example, createRoute("123") gives "add_stock?barcode=123&productId=0", so 0 stands
         * in when no product id is given.
         */
        fun createRoute(barcode: String = "", productId: Long = 0L) = "add_stock?barcode=$barcode&productId=$productId"
    }
}

/**
 * Holds five destinations; Login, NewSale and AddStock are left out, although NewSale and AddStock
 * carry icons.
 */
val bottomNavItems = listOf(
    Screen.Dashboard,
    Screen.Products,
    Screen.SalesHistory,
    Screen.Reports,
    Screen.Settings
)

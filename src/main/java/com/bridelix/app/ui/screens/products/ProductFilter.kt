/*
 * The three ways a products list can be filtered: all, low stock, or expiring.
 */
package com.bridelix.app.ui.screens.products

enum class ProductFilter { ALL, LOW_STOCK, EXPIRING }

/*
 * Click handler that opens one sale's details by passing its captured item to the view model.
 */
package com.bridelix.app.ui.screens.history

import com.bridelix.app.data.local.dao.SaleWithItems

internal class OpenSaleDetailsAction(
    private val viewModel: SalesHistoryViewModel,
    private val item: SaleWithItems,
) : () -> Unit {
    override fun invoke() {
        viewModel.openSaleDetails(item)
    }
}

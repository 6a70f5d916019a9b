/*
 * Callable handler that, when invoked, writes its sale into the shared state, marking that sale as
 * the one chosen for settling.
 */
package com.bridelix.app.ui.screens.sale

import androidx.compose.runtime.MutableState

import com.bridelix.app.data.local.dao.SaleWithItems

class NewSaleSettleAction(
    private val saleWithItems: SaleWithItems,
    private val selectedSaleToSettle: MutableState<SaleWithItems?>
) : () -> Unit {
    override fun invoke() {
        selectedSaleToSettle.value = saleWithItems
    }
}

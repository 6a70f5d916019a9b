package com.bridelix.app.ui.screens.history

import androidx.compose.runtime.MutableState

import com.bridelix.app.data.local.dao.SaleWithItems

// Marks the given sale as the one to settle.
private class SettleSaleAction(
    val saleWithItems: SaleWithItems,
    val saleToSettle: MutableState<SaleWithItems?>
) : Function0<Unit> {
    /**
     * Only records the selection and replaces any sale chosen before.
     */
    override operator fun invoke() {
        saleToSettle.value = saleWithItems
    }
}

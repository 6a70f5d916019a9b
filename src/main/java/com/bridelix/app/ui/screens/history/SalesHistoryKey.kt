/*
 * Turns a per-sale key function into an index lookup; an index outside items throws.
 */
package com.bridelix.app.ui.screens.history

import com.bridelix.app.data.local.dao.SaleWithItems

internal class SalesHistoryKey(
    private val key: (SaleWithItems) -> Any,
    private val items: List<SaleWithItems>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}

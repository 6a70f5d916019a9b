/*
 * Wraps a per-sale content-type function so it can be called with a list index instead.
 */
package com.bridelix.app.ui.screens.history

import com.bridelix.app.data.local.dao.SaleWithItems

internal class SalesHistoryContentType(
    private val contentType: (SaleWithItems) -> Any?,
    private val items: List<SaleWithItems>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Returns the key computed for the item at a list index.
 */
package com.bridelix.app.ui.screens.products

class ItemKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}

package com.bridelix.app.ui.screens.history

// Maps a list index to the key of the item at that index.
class ItemKeyLookup(
    val key: Function1<Any?, Any?>,
    val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException unless index is in 0 until items.size.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

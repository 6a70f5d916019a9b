package com.bridelix.app.ui.screens.history

// Maps a list index to the content type of the item at that index.
class ItemContentTypeLookup(
    val contentType: Function1<Any?, Any?>,
    val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must be a valid position in items, or the get throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

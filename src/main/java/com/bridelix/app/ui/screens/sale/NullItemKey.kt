package com.bridelix.app.ui.screens.sale

// Default key for lazy list items: no key.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets null and no item has its own key.
     */
    override fun invoke(it: Any?): Nothing? = null
}

package com.bridelix.app.ui.screens.history

// Default per-item lambda that yields null for every item.
object NullItemLambda : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and returns null for every item.
     */
    override operator fun invoke(it: Any?): Nothing? = null
}

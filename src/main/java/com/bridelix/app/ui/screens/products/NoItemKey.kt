/*
 * Key function that ignores its argument and always returns null.
 */
package com.bridelix.app.ui.screens.products

object NoItemKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}

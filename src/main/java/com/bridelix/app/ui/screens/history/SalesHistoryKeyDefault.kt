/*
 * Function object that ignores its argument and always returns null.
 */
package com.bridelix.app.ui.screens.history

object SalesHistoryKeyDefault : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}

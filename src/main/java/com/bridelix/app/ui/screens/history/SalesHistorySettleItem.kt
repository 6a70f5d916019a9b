/*
 * Draws one sale from the list as a full-width, rounded card with a 60% alpha surface-variant
 * background and leaves its inner layout to SalesHistorySettleContent. Unlike the card in
 * SalesHistorySaleItem, this card has no click handler. The shared saleToSettle state is handed
 * down as a MutableState, so the inner content is able to change which sale it holds.
 */
package com.bridelix.app.ui.screens.history

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import java.text.SimpleDateFormat

internal class SalesHistorySettleItem(
    private val items: List<SaleWithItems>,
    private val dateFormatter: SimpleDateFormat,
    private val storeSettings: State<StoreSettingsEntity>,
    private val context: Context,
    private val saleToSettle: MutableState<SaleWithItems?>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        val sale = item.sale
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
            )
        ) {
            // Both the extracted sale and the full item are passed, together with the shared
            // saleToSettle state.
            SalesHistorySettleContent(
                sale = sale,
                dateFormatter = dateFormatter,
                storeSettings = storeSettings,
                saleWithItems = item,
                context = context,
                saleToSettle = saleToSettle
            )
        }
    }
}

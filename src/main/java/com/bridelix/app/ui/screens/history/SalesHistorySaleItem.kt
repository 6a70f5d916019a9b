/*
 * Draws a sale history entry as a full-width, rounded, tappable card and leaves its inner layout
 * to SalesHistorySaleCardContent. The card's background depends on the sale's status. The list and
 * view model are held by the class, so each call needs only an index. The formatter, settings
 * state and context are passed straight through to the inner content.
 */
package com.bridelix.app.ui.screens.history

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.SaleStatus
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import java.text.SimpleDateFormat

/**
 * Renders one tappable sale card for the entry at a given index; tapping hands the whole
 * SaleWithItems to viewModel.openSaleDetails.
 */
internal class SalesHistorySaleItem(
    private val items: List<SaleWithItems>,
    private val viewModel: SalesHistoryViewModel,
    private val dateFormatter: SimpleDateFormat,
    private val storeSettings: State<StoreSettingsEntity>,
    private val context: Context
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        val sale = item.sale
        // Cancelled sales get the error container colour at 30% alpha so they stand apart; every
        // other status uses the plain surface colour.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { viewModel.openSaleDetails(item) },
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (sale.status == SaleStatus.CANCELLED)
                    MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.3f)
                else
                    MaterialTheme.colorScheme.surface
            )
        ) {
            // The whole SaleWithItems is forwarded here, not only the sale taken from it above.
            SalesHistorySaleCardContent(
                saleWithItems = item,
                dateFormatter = dateFormatter,
                storeSettings = storeSettings,
                context = context
            )
        }
    }
}

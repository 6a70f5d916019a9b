/*
 * Shows the number of pending sales as a bold, padded caption. For example, a list of three gives
 * "3 Unpaid Bill(s)" and an empty list gives "0 Unpaid Bill(s)". The text uses the theme's onError
 * colour, and because the list state is read during composition, the count updates whenever the
 * list changes.
 */
package com.bridelix.app.ui.screens.history

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bridelix.app.data.local.dao.SaleWithItems

internal class UnpaidBillsCountLabel(private val pendingSales: State<List<SaleWithItems>>) {
    @Composable
    operator fun invoke() {
        Text(
            text = "${pendingSales.value.size} Unpaid Bill(s)",
            modifier =
                Modifier.padding(
                    horizontal = 10.dp,
                    vertical = 6.dp,
                ),
            color = MaterialTheme.colorScheme.onError,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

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

/**
 * Badge text for the outstanding-dues card: how many bills still owe money. Drawn on an
 * error-coloured surface, hence onError.
 */
@Composable
internal fun PendingCountBadge(pendingSales: State<List<SaleWithItems>>) {
    Text(
        text = "${pendingSales.value.size} Pending",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = MaterialTheme.colorScheme.onError,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}

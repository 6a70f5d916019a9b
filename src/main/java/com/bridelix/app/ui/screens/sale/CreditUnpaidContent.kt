/*
 * Draws a wallet icon beside a two-line "Credit / Udhar" and "(Unpaid)" label. One constructor
 * flag switches the icon and both texts between error colours and neutral surface colours. The
 * class is itself a composable function type, so an instance can fill any @Composable () -> Unit
 * slot and is called as content. The flag is fixed when the object is built, so a different paid
 * state needs a new instance.
 */
package com.bridelix.app.ui.screens.sale

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Credit / Udhar label, highlighted in error colours when unpaid ────────────
class CreditUnpaidContent(private val isUnpaid: Boolean) : @Composable () -> Unit {
    /**
     * Colours are read from the current MaterialTheme each time this composes, so they follow the
     * theme that is active when it is shown.
     */
    @Composable override fun invoke() {
        Row(
            modifier              = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // A null contentDescription marks the icon as decorative, so the text next to it
            // carries the meaning.
            Icon(
                imageVector        = Icons.Default.AccountBalanceWallet,
                contentDescription = null,
                modifier           = Modifier.size(20.dp),
                tint               = if (isUnpaid) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Leaves an 8dp gap between the icon and the label column.
            Spacer(Modifier.width(8.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // When unpaid, the title uses onErrorContainer while the icon and subtitle use
                // error.
                Text(
                    text       = "Credit / Udhar",
                    color      = if (isUnpaid) MaterialTheme.colorScheme.onErrorContainer
                    else MaterialTheme.colorScheme.onSurface,
                    fontSize   = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                // This line appears in both states. Only its colour changes with the flag.
                Text(
                    text       = "(Unpaid)",
                    color      = if (isUnpaid) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize   = 11.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}

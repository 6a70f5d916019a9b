/*
 * Shows a confirmation banner for the most recent scan, reading the shared state on each
 * recomposition. Content is an extension on AnimatedVisibilityScope, so it can only be called
 * inside an AnimatedVisibility content block. While the state holds null it emits nothing, so
 * setting the value back to null removes the banner.
 */
package com.bridelix.app.barcode

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bridelix.app.ui.theme.EmeraldAccent

internal class RecentScanFeedback(private val recentScan: MutableState<String?>) {

	@Composable
	fun AnimatedVisibilityScope.Content() {
		// Reading the value here subscribes this composable to the state, so storing a new scan
		// string recomposes the banner.
		if (recentScan.value != null) {
			Row(
					modifier = Modifier
							.fillMaxWidth()
							.clip(RoundedCornerShape(10.dp))
							.background(EmeraldAccent.copy(alpha = 0.2f))
							.padding(horizontal = 12.dp, vertical = 6.dp),
					horizontalArrangement = Arrangement.Center,
					verticalAlignment = Alignment.CenterVertically
			) {
				// The icon has no content description, so accessibility services rely on the text
				// beside it.
				Icon(Icons.Default.CheckCircle, contentDescription = null,
						modifier = Modifier.size(16.dp), tint = EmeraldAccent)
				Spacer(modifier = Modifier.width(6.dp))
				// The state is read again here, and the stored string is shown unchanged after the
				// "Scanned: " prefix.
				Text(
						text = "Scanned: ${recentScan.value}",
						color = EmeraldAccent,
						fontWeight = FontWeight.Bold,
						style = MaterialTheme.typography.labelMedium
				)
			}
		}
	}
}

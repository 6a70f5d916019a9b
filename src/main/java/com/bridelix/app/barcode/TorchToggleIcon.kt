/*
 * Draws the flashlight icon, with its glyph, accessibility label and tint all taken from the
 * shared torch state. It only reads that state and never changes it.
 */
package com.bridelix.app.barcode

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TorchToggleIcon(private val isTorchOn: MutableState<Boolean>) {

	@Composable
	fun Content() {
		val icon = if (isTorchOn.value) Icons.Default.FlashOn else Icons.Default.FlashOff
		// The description names the action the icon stands for, which is the opposite of the
		// current state: "Turn Flashlight Off" while the torch is on.
		val desc = if (isTorchOn.value) "Turn Flashlight Off" else "Turn Flashlight On"
		val tint = if (isTorchOn.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
		Icon(icon, contentDescription = desc, tint = tint)
	}
}

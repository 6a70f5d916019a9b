/*
 * Releases camera resources when a Compose disposable effect ends, first switching the torch off
 * through the shared camera control and then shutting down the executor.
 */
package com.bridelix.app.barcode

import androidx.camera.core.CameraControl
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import java.util.concurrent.ExecutorService

class CameraDisposer(
		private val cameraExecutor: ExecutorService,
		private val cameraControl: MutableState<CameraControl?>
) : DisposableEffectResult {

	override fun dispose() {
		// Turn off torch
		try {
			// A null control skips the call, and any exception is caught so that the executor
			// shutdown below still runs.
			cameraControl.value?.enableTorch(false)
		} catch (_: Exception) {}

		// Shutdown the executor
		cameraExecutor.shutdown()
	}
}

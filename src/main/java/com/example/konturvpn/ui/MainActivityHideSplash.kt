/*
 * Hides the loading overlay: waits hold milliseconds, fades it out over 220 ms, then removes it
 * from the layout.
 */
package com.example.konturvpn.ui

import android.view.View
import kotlinx.coroutines.delay

// Убираем оверлей после задержки hold.
internal suspend fun MainActivity.hideSplashAfter(hold: Long) {
    delay(hold)
    binding.loadingOverlay.animate()
        .alpha(0f)
        .setDuration(220)
        .withEndAction { binding.loadingOverlay.visibility = View.GONE }
        .start()
}

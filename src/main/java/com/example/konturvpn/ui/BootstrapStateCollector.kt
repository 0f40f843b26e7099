/*
 * Renders each bootstrap state on the loading screen: it sets the status text, animates the
 * progress bar, and hides the splash once both steps finish.
 */
package com.example.konturvpn.ui

import com.example.konturvpn.R
import kotlinx.coroutines.flow.FlowCollector

internal class BootstrapStateCollector(
    private val activity: MainActivity
) : FlowCollector<BootstrapState> {
    // Обновляем текст и шкалу прогресса загрузки.
    override suspend fun emit(value: BootstrapState) {
        // Earlier steps take priority: an unchecked backend is shown first, and online chooses
        // between ready and offline only after both steps are done.
        activity.binding.tvLoadingStatus.text = when {
            !value.backendChecked -> activity.getString(R.string.loading_checking_connection)
            !value.appsRefreshed -> activity.getString(R.string.loading_updating_apps)
            value.online -> activity.getString(R.string.loading_ready)
            else -> activity.getString(R.string.loading_offline)
        }
        activity.binding.loadingProgress.setProgressCompat(activity.bootstrapProgress(value), true)
        if (value.backendChecked && value.appsRefreshed) {
            activity.hideSplash(!value.online)
        }
    }
}

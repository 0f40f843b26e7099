/*
 * Forwards each emitted payments flag straight to the activity's applyPaymentsState method.
 */
package com.example.konturvpn.ui

import kotlinx.coroutines.flow.FlowCollector

internal class PaymentsStateCollector(
    private val activity: MainActivity
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.applyPaymentsState(value)
    }
}

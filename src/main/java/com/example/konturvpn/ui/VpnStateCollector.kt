/*
 * Passes each emitted VPN state flag to the activity's applyVpnUi.
 */
package com.example.konturvpn.ui

import kotlinx.coroutines.flow.FlowCollector

internal class VpnStateCollector(
    private val activity: MainActivity
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.applyVpnUi(value)
    }
}

/*
 * Refreshes the subscription UI on each emission; the emitted value itself is ignored.
 */
package com.example.konturvpn.ui

import kotlinx.coroutines.flow.FlowCollector

internal class SubscriptionCollector(
    private val activity: MainActivity
) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        activity.applySubscriptionUi()
    }
}

package com.example.konturvpn.data.remote

/**
 * Claims the subscription behind a restore code for this device.
 */
data class ClaimRequest(
    val restoreCode: String,
    val deviceId: String
)

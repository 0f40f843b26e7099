/*
 * Body sent to createPayment, serialized under the keys deviceId and planId.
 */
package com.example.konturvpn.data.remote

data class PaymentRequest(
    val deviceId: String,
    val planId: Int
)

/*
 * Body sent to redeemPromo, serialized under the keys deviceId and code.
 */
package com.example.konturvpn.data.remote

data class PromoRequest(
    val deviceId: String,
    val code: String
)

/*
 * Body of createPayment; the snake_case property names are the JSON keys as they stand.
 */
package com.example.konturvpn.data.remote

data class PaymentResponse(
    val payment_url: String,
    val payment_id: String
)

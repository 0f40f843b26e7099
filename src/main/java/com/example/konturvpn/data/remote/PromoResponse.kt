/*
 * Body of redeemPromo; a missing days key reads 0 and a missing expiresAt stays null.
 */
package com.example.konturvpn.data.remote

data class PromoResponse(
    val days: Int = 0,
    val expiresAt: Long? = null
)

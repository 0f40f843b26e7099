/*
 * Body of registerDevice; JSON keys must match these property names, and absent keys keep the
 * defaults shown.
 */
package com.example.konturvpn.data.remote

data class ConfigResponse(
    val vlessLink: String? = null,
    val message: String? = null,
    val expiresAt: Long? = null,
    val serverName: String? = null,
    val trafficUsed: Long? = 0,
    val trafficTotal: Long? = 0,
    val restoreCode: String? = null
)

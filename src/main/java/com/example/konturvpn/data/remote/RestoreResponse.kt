package com.example.konturvpn.data.remote

/**
 * Ответ на restore: deviceId, срок действия и признак активности.
 */
data class RestoreResponse(
    val deviceId: String,
    val expiresAt: Long? = null,
    val active: Boolean = false
)

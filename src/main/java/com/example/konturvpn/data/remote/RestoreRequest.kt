package com.example.konturvpn.data.remote

/**
 * Тело запроса восстановления: клиент шлёт restore key.
 */
data class RestoreRequest(
    val restoreKey: String
)

/*
 * Body of registerDevice; Gson's default settings omit restoreKey when it is null.
 */
package com.example.konturvpn.data.remote

data class DeviceRequest(
    val deviceId: String,
    val serverId: Int = 1,
    val restoreKey: String? = null
)

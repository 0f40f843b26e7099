/*
 * Body of getAppConfig, read from the JSON keys named by SerializedName; because every field has a
 * default, absent keys keep those defaults.
 */
package com.example.konturvpn.data.remote

import com.google.gson.annotations.SerializedName

data class AppConfig(
    @SerializedName("payments_enabled") val paymentsEnabled: Boolean = true,
    @SerializedName("latest_version_code") val latestVersionCode: Int = 0,
    @SerializedName("latest_version_name") val latestVersionName: String = "",
    @SerializedName("apk_url") val apkUrl: String = ""
)

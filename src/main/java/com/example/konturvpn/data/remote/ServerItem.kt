/*
 * One server entry with numeric id, name and country code.
 */
package com.example.konturvpn.data.remote

data class ServerItem(
    val id: Int,
    val name: String,
    val country_code: String
)

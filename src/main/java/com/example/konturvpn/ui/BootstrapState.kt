package com.example.konturvpn.ui

/**
 * Модель состояния первичной загрузки.
 */
data class BootstrapState(
    val backendChecked: Boolean = false,
    val appsRefreshed: Boolean = false,
    val online: Boolean = true
)

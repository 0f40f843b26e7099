package com.example.konturvpn.ui

private const val TAG = "VPN_TEST"

/**
 * 30,000 ms is 30 seconds; the bootstrap timeout below is 7 seconds.
 */
private const val REFRESH_INTERVAL_MS = 30000L

private const val BOOTSTRAP_TIMEOUT_MS = 7000L

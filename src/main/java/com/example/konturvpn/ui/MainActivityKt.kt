package com.example.konturvpn.ui

private const val TAG = "VPN_TEST"

/**
 * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which is three days.
 */
private const val SESSION_LIMIT_MS = 3 * 24 * 60 * 60 * 1000L

private const val MIN_SPLASH_MS = 900L

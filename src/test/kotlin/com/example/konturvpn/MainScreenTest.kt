package com.example.konturvpn

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test

class MainScreenTest : AppTest() {

    @Test
    fun splashOnlineThenExpiredSubscription() {
        val main = launchMain().get()
        assertEquals(string(R.string.loading_ready), main.text(R.id.tvLoadingStatus))
        assertEquals(string(R.string.subscription_expired), main.text(R.id.tvDaysLeft))
        assertEquals(View.GONE, main.findViewById<View>(R.id.loadingOverlay).visibility)
    }
}

/*
 * Checks rules below the screens. DeviceIdManager derives a restore key from the Android ID and
 * uses it to find or create the device. MainViewModel turns an expiry time into days left and an
 * expired flag, and a failing backend answer must not wipe data already loaded. The view model
 * tests call loadData and refreshNow directly and poll its state flows with waitFor.
 */
package com.example.konturvpn

import android.provider.Settings
import com.example.konturvpn.data.local.DeviceIdManager
import com.example.konturvpn.ui.MainViewModel
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.BackendStub
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class RulesTest : AppTest() {

    /**
     * Writes ANDROID_ID into the secure settings that the restore key is derived from.
     */
    private fun setAndroidId(id: String?) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    @Test
    fun deviceIsRestoredByItsAndroidIdKeyBeforeRegistering() {
        setAndroidId("a1b2c3d4e5f6")
        val key = DeviceIdManager.get(app).restoreKey()!!
        // The backend already holds a device whose restore key matches this Android ID. The launch
        // must adopt that device's id and register nothing new, so the backend still has a single
        // device.
        backend.devices["paid-device"] = BackendStub.Device("paid-device", key, "ABCD2345", UUID.randomUUID().toString(), 0)
        launchMain()
        assertEquals("paid-device", deviceId())
        assertEquals(setOf("paid-device"), backend.devices.keys)
    }

    @Test
    fun withoutAMatchTheKeyBecomesTheNewDeviceId() {
        setAndroidId("a1b2c3d4e5f6")
        launchMain()
        val key = DeviceIdManager.get(app).restoreKey()
        // With no matching device, the key itself becomes the device id, and the backend stores it
        // as that device's restore key.
        assertEquals(key, deviceId())
        assertEquals(key, backend.devices.getValue(key!!).restoreKey)
    }

    @Test
    fun deviceIdManagerRules() {
        val manager = DeviceIdManager.get(app)
        // No Android ID gives no key. Otherwise the key is 32 lowercase hex digits, the same for
        // the same Android ID and different once the ID changes.
        assertNull(manager.restoreKey())
        setAndroidId("a1b2c3d4e5f6")
        val key = manager.restoreKey()!!
        assertTrue(key.matches(Regex("[0-9a-f]{32}")))
        assertEquals(key, manager.restoreKey())
        setAndroidId("ffffffffffff")
        assertNotEquals(key, manager.restoreKey())

        manager.setDeviceId("stored")
        assertEquals("stored", manager.getOrCreateDeviceId())
    }

    private fun MainViewModel.refreshed(expiresAt: Long) {
        // Sets every backend device's expiry, forces a refresh and waits until the view model
        // holds exactly that value.
        backend.devices.values.forEach { it.expiresAt = expiresAt }
        refreshNow(app)
        waitFor("refresh") { this.expiresAt.value == expiresAt }
    }

    @Test
    fun daysLeftAndExpiry() {
        val vm = MainViewModel()
        assertEquals(0, vm.getDaysLeft())
        assertFalse(vm.isSubscriptionExpired())
        vm.refreshNow(app)
        waitFor("registration") { vm.expiresAt.value != null }

        val now = System.currentTimeMillis()
        // An expiry 1.9 days ahead truncates to 1 day. One hour ahead gives 0 days but is not
        // expired. The test's own start time has already passed when it is checked, so that expiry
        // counts as expired.
        vm.refreshed(now + (1.9 * 86_400_000).toLong())
        assertEquals(1, vm.getDaysLeft())
        assertFalse(vm.isSubscriptionExpired())
        vm.refreshed(now + 3_600_000)
        assertEquals(0, vm.getDaysLeft())
        assertFalse(vm.isSubscriptionExpired())
        vm.refreshed(now)
        assertEquals(0, vm.getDaysLeft())
        assertTrue(vm.isSubscriptionExpired())
    }

    @Test
    fun aFailedAnswerKeepsPlansAndExpiry() {
        val vm = MainViewModel()
        vm.loadData(app)
        vm.refreshNow(app)
        waitFor("plans") { vm.plans.value.size == 4 && vm.expiresAt.value != null }
        val expiresAt = vm.expiresAt.value

        // A backend that fails the plans and answers a registration without an expiry
        backend.stop()
        val answered = AtomicInteger()
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), backend.port), 0).apply {
            createContext("/") { exchange ->
                answered.incrementAndGet()
                val register = exchange.requestURI.path.endsWith("register")
                val body = (if (register) """{"restoreCode":"NEWCODE1"}""" else "{}").toByteArray()
                exchange.sendResponseHeaders(if (register) 200 else 500, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            vm.loadData(app)
            vm.refreshNow(app)
            // Waits until both requests have been answered and the new code has been applied. idle
            // then runs any pending main-thread work before the checks.
            waitFor("refresh") { answered.get() == 2 && vm.restoreCode.value == "NEWCODE1" }
            idle()
            // After the failed plans answer the four plans are still there, and a registration
            // answer without an expiry leaves the old expiry in place.
            assertEquals(4, vm.plans.value.size)
            assertEquals(expiresAt, vm.expiresAt.value)
        } finally {
            failing.stop(0)
        }
    }
}

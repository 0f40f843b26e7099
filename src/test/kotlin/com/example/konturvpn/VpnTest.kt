/*
 * Drives MainActivity and MyVpnService under Robolectric, with BackendStub as the backend. It
 * checks that the VPN toggle starts and stops the proxy core session, the TUN tunnel, the
 * foreground notification and the session timer. The timer counts from "started_at" in the
 * "vpn_session" preferences. Most tests start from paidMain, click the toggle and move the clock
 * with advance. They read the proxy session from XrayCore and every built tunnel from
 * ShadowVpnServiceBuilder.tunnels.
 */
package com.example.konturvpn

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.example.konturvpn.data.local.DeviceIdManager
import com.example.konturvpn.ui.MainActivity
import com.example.konturvpn.vpn.MyVpnService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import stubs.BackendStub
import stubs.ServiceHost
import stubs.ShadowVpnServiceBuilder
import xray.XrayCore
import java.util.UUID

class VpnTest : AppTest() {

    /**
     * A getter, so each read sees the service's state after the latest advance or waitFor.
     */
    private val running get() = MyVpnService.isRunning().value
    private val session get() = app.getSharedPreferences("vpn_session", Context.MODE_PRIVATE)

    /** MainActivity for a device whose subscription runs. */
    private fun paidMain(): MainActivity {
        val id = "device-1"
        DeviceIdManager.get(app).setDeviceId(id)
        // The record's expiresAt is now, which BackendStub treats as expired, so pay(id) must
        // follow before a VLESS link is issued.
        backend.devices[id] = BackendStub.Device(id, null, "ABCD2345", UUID.randomUUID().toString(), System.currentTimeMillis())
        pay(id)
        return launchMain().get()
    }

    private fun MainActivity.toggle() {
        findViewById<View>(R.id.btnToggleVpn).performClick()
        // Waits until the running flag and the status text agree, both on or both off, so one
        // helper serves turning on and turning off.
        waitFor("VPN service") { running == text(R.id.tvStatus).equals(string(R.string.vpn_active)) }
    }

    @Test
    fun turnOnStartsTheTunnelAndTheSessionTimer() {
        val main = paidMain()
        main.toggle()
        assertTrue(running)
        assertEquals(string(R.string.vpn_active), main.text(R.id.tvStatus))
        assertEquals(string(R.string.vpn_protected), main.text(R.id.tvHeaderStatus))
        assertEquals(string(R.string.btn_turn_off), main.text(R.id.btnToggleVpn))
        val notification = shadowOf(ServiceHost.service!!).lastForegroundNotification
        assertEquals(string(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE))
        // The core must have been started with the user id from the device's issued link and with
        // the descriptor of the one tunnel built.
        assertEquals(backend.devices.getValue("device-1").userId, XrayCore.session!!.userId.toString())
        assertEquals(XrayCore.session!!.tunFd, ShadowVpnServiceBuilder.tunnels.single().fd.fd)

        // The timer counts from the session's start time; an hour ago here.
        session.edit().putLong("started_at", System.currentTimeMillis() - 3_723_000).commit()
        // 3_723_000 ms is 3723 s, that is 1 h 2 min 3 s, so the next one-second tick shows
        // 01:02:03.
        advance(1000)
        assertEquals("01:02:03", main.text(R.id.tvTraffic))
    }

    @Test
    fun consentIsAskedAndADenialStartsNothing() {
        // A non-null prepare result means consent is needed, so the click launches this intent for
        // a result.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        val main = paidMain()
        main.findViewById<View>(R.id.btnToggleVpn).performClick()
        val consent = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        assertEquals(string(R.string.msg_vpn_permission_denied), toast())
        // Runs anything still queued, so a start that a denial wrongly triggered would show up
        // here.
        idle()
        assertFalse(running)

        main.findViewById<View>(R.id.btnToggleVpn).performClick()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitFor("VPN") { running }
    }

    @Test
    fun turnOffStopsTheTunnelAndTheTimer() {
        val main = paidMain()
        main.toggle()
        main.toggle()
        assertFalse(running)
        assertNull(XrayCore.session)
        // Turning off must also drop the timer's start time.
        assertFalse(session.contains("started_at"))
        assertNull(ServiceHost.service)
        advance(1000)
        assertEquals(string(R.string.session_disconnected), main.text(R.id.tvTraffic))
        assertEquals(string(R.string.btn_turn_on), main.text(R.id.btnToggleVpn))
    }

    @Test
    fun noKeyYetGivesAToast() {
        // With the backend down no key arrives, so the click only toasts and sends no intent to
        // the service.
        backend.stop()
        val main = launchMain().get()
        main.findViewById<View>(R.id.btnToggleVpn).performClick()
        assertEquals(string(R.string.error_no_key), toast())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun excludingAnAppRestartsTheVpnWithoutIt() {
        installApp("org.example.mail", "Mail")
        val main = paidMain()
        main.toggle()
        main.findViewById<View>(R.id.navApps).performClick()
        val rows = main.findViewById<ViewGroup>(R.id.appsContainer)
        waitFor("apps") { rows.childCount == 1 }
        rows.getChildAt(0).findViewById<SwitchCompat>(R.id.switchApp).isChecked = true
        // These checks pin the restart's timing: still up 1.1 s after the switch, down by 1.2 s,
        // and up again by 2 s.
        advance(1100)
        assertTrue(running)
        advance(100)
        assertFalse(running)
        advance(800)
        assertTrue(running)
        // Two tunnels: the first has no exclusions and the restarted one excludes the mail app.
        assertEquals(listOf(emptyList(), listOf("org.example.mail")), ShadowVpnServiceBuilder.tunnels.map { it.disallowedApplications })
    }

    @Test
    fun aSessionOf72HoursIsStopped() {
        val main = paidMain()
        main.toggle()
        // Exactly 72 hours back, so the next tick must hit the session limit.
        session.edit().putLong("started_at", System.currentTimeMillis() - 72 * 3600 * 1000L).commit()
        advance(1000)
        assertFalse(running)
        assertEquals(string(R.string.session_limit_reached), toast())
    }

    @Test
    fun anExpiredSubscriptionStopsTheRunningVpn() {
        val main = paidMain()
        main.toggle()
        backend.devices.getValue("device-1").expiresAt = System.currentTimeMillis()
        // Each check advances one second until the app's refresh sees the expiry and stops the
        // VPN.
        waitFor("refresh") { advance(1000); !running }
        assertEquals(string(R.string.subscription_expired), main.text(R.id.tvDaysLeft))
    }

    /**
     * Builds a fresh service instance, not the one ServiceHost holds, and delivers one intent with
     * start id 1.
     */
    private fun command(action: String, link: String? = null) = Robolectric.buildService(
        MyVpnService::class.java,
        Intent(action).putExtra(MyVpnService.EXTRA_VLESS_LINK, link)
    ).create().startCommand(0, 1).get()

    @Test
    fun serviceStopWhenNotRunningAndBadLink() {
        val stopped = command(MyVpnService.ACTION_STOP)
        assertFalse(running)
        assertTrue(shadowOf(stopped).isStoppedBySelf)

        // The http scheme fails XrayCore's scheme check, so the service stops itself and leaves no
        // session and no start time behind.
        val failed = command(MyVpnService.ACTION_START, "http://not-a-vless-link")
        assertFalse(running)
        assertTrue(shadowOf(failed).isStoppedBySelf)
        assertFalse(session.contains("started_at"))
        assertNull(XrayCore.session)
    }

    @Test
    fun serviceSkipsAnExcludedAppThatIsNotInstalled() {
        installApp("org.example.mail", "Mail")
        app.getSharedPreferences("vpn_rules", Context.MODE_PRIVATE).edit()
            .putStringSet("excluded_apps", setOf("org.example.gone", "org.example.mail")).commit()
        command(MyVpnService.ACTION_START, "vless://${UUID.randomUUID()}@127.0.0.1:8443?security=none")
        assertTrue(running)
        assertTrue(session.getLong("started_at", 0) > 0)
        assertEquals(listOf("org.example.mail"), ShadowVpnServiceBuilder.tunnels.single().disallowedApplications)
    }
}

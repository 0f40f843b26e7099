/*
 * Runs the VPN as a foreground service. A START intent builds a TUN interface that routes all IPv4
 * traffic except the apps the user excluded, then hands its descriptor and the VLESS link to
 * XrayCore. A STOP intent, a revoke or destruction tears everything down through stopVpn, which
 * closes the descriptor kept in tun. The process-wide running flow says whether the tunnel is up,
 * and vpn_session holds the start time while it runs.
 */
package com.example.konturvpn.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.konturvpn.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import xray.XrayCore

/**
 * VPN-сервис: поднимает TUN-интерфейс и передаёт его вместе с VLESS-ссылкой ядру.
 * START приходит через startForegroundService, STOP — через startService.
 */
class MyVpnService : VpnService() {

    private var tun: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> start(intent.getStringExtra(EXTRA_VLESS_LINK))
            ACTION_STOP -> stopVpn()
        }
        // The system does not restart the service on its own after killing it, so a new START
        // intent is needed.
        return START_NOT_STICKY
    }

    private fun start(link: String?) {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
        // This is called before any step that can fail, because a service started with
        // startForegroundService must enter the foreground promptly.
        startForeground(
            NOTIFICATION_ID,
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_text))
                .setSmallIcon(R.drawable.ic_tun)
                .setOngoing(true)
                .build()
        )
        try {
            val builder = Builder()
                .setSession(getString(R.string.app_name))
                .addAddress("10.8.0.2", 32)
                .addRoute("0.0.0.0", 0)
                .addDnsServer("1.1.1.1")
            // Приложения, исключённые на вкладке Apps, идут мимо туннеля.
            val excluded = getSharedPreferences("vpn_rules", MODE_PRIVATE)
                .getStringSet("excluded_apps", emptySet()) ?: emptySet()
            // Each package is tried on its own, so an app uninstalled after it was excluded is
            // logged and skipped without aborting the start.
            for (pkg in excluded) {
                try {
                    builder.addDisallowedApplication(pkg)
                } catch (_: PackageManager.NameNotFoundException) {
                    Log.w(TAG, "Приложение не установлено: $pkg")
                }
            }
            // establish() returns null when the VPN permission has not been granted. Throwing here
            // sends control to the catch, which removes the notification and stops the service.
            val iface = builder.establish() ?: throw IllegalStateException("VPN is not prepared")
            tun = iface
            // A null link fails only here, after the interface exists, and stopVpn in the catch
            // closes that interface again.
            XrayCore.start(requireNotNull(link) { "No VLESS link" }, iface.fd)
            getSharedPreferences("vpn_session", MODE_PRIVATE).edit()
                .putLong("started_at", System.currentTimeMillis()).apply()
            // This is set last, so observers see true only after every step above has worked.
            running.value = true
        } catch (e: Exception) {
            Log.e(TAG, "Не удалось запустить VPN: ${e.message}")
            stopVpn()
        }
    }

    private fun stopVpn() {
        // The core is stopped before the descriptor it was given is closed.
        XrayCore.stop()
        tun?.close()
        tun = null
        getSharedPreferences("vpn_session", MODE_PRIVATE).edit().remove("started_at").apply()
        running.value = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onRevoke() {
        stopVpn()
    }

    override fun onDestroy() {
        stopVpn()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "VPN_TEST"
        private const val CHANNEL_ID = "vpn"
        private const val NOTIFICATION_ID = 1
        const val ACTION_START = "com.example.konturvpn.action.START"
        const val ACTION_STOP = "com.example.konturvpn.action.STOP"
        const val EXTRA_VLESS_LINK = "EXTRA_VLESS_LINK"

        /**
         * Held in the companion so the value outlasts any one service instance. isRunning hands it
         * out only as a read-only StateFlow.
         */
        private val running = MutableStateFlow(false)

        /** One flow for the whole process; the UI reads and collects it. */
        fun isRunning(): StateFlow<Boolean> = running
    }
}

/*
 * Android's part in running a started service, which Robolectric leaves to the test: deliver()
 * hands each intent that the app sent with startService / startForegroundService or stopService to
 * MyVpnService through Robolectric's ServiceController, as Android would: one instance while it
 * runs, created on the first start, destroyed once it stopped itself or was stopped.
 */
package stubs

import android.app.Application
import com.example.konturvpn.vpn.MyVpnService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object ServiceHost {
    private var app: Application? = null
    private var controller: ServiceController<MyVpnService>? = null
    private var startId = 0

    /** The running service, if any. */
    val service: MyVpnService? get() = controller?.get()

    fun deliver() {
        val application = RuntimeEnvironment.getApplication()
        if (application !== app) {
            app = application
            controller = null
        }
        val shadow = shadowOf(application)
        while (true) {
            val started = shadow.nextStartedService
            val stopped = if (started == null) shadow.nextStoppedService else null
            when {
                started != null -> {
                    val running = controller ?: Robolectric.buildService(MyVpnService::class.java, started)
                        .create().also { controller = it }
                    running.withIntent(started).startCommand(0, ++startId)
                }
                stopped != null -> destroy()
                else -> break
            }
            if (service?.let { shadowOf(it).isStoppedBySelf } == true) destroy()
        }
    }

    private fun destroy() {
        controller?.destroy()
        controller = null
    }
}

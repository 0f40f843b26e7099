package com.example.konturvpn

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.example.konturvpn.data.local.DeviceIdManager
import com.example.konturvpn.ui.MainActivity
import com.example.konturvpn.vpn.MyVpnService
import com.google.android.material.progressindicator.LinearProgressIndicator
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import stubs.BackendStub
import stubs.ServiceHost
import stubs.ShadowVpnServiceBuilder
import xray.XrayCore
import java.util.UUID

/** Runs the app as Android starts it, against the backend stand-in on a loopback port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected lateinit var backend: BackendStub
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        backend = BackendStub().start(port)
        port = backend.port
        System.setProperty("konturvpn.api.url", backend.url)
        // Process-wide state that a new process would not have
        DeviceIdManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        @Suppress("UNCHECKED_CAST")
        (MyVpnService::class.java.getDeclaredField("running").apply { isAccessible = true }
            .get(null) as MutableStateFlow<Boolean>).value = false
        ShadowVpnServiceBuilder.tunnels.onEach { it.fd.close() }.clear()
        ShadowVpnService.setPrepareResult(null)
        XrayCore.stop()
    }

    @After
    fun stopHost() = backend.stop()

    /** Runs what is due on the main looper and delivers started services. */
    protected fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        ServiceHost.deliver()
    }

    /** Moves the clock on. */
    protected fun advance(ms: Long) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)
        ServiceHost.deliver()
    }

    protected fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /**
     * MainActivity from the manifest's launcher intent, past its splash. Until start-up is done,
     * frames wait for the clock: the traffic graph's endless animation would otherwise run
     * Robolectric's clock 10 s on, past start-up's time limits.
     */
    protected fun launchMain(): ActivityController<MainActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
            .create().start().postCreate(null).resume()
        val main = controller.get()
        waitFor("start-up") { main.findViewById<LinearProgressIndicator>(R.id.loadingProgress).progress == 100 }
        ShadowChoreographer.setPaused(false)
        controller.visible()
        advance(3000)
        assertEquals(View.GONE, main.findViewById<View>(R.id.loadingOverlay).visibility)
        return controller
    }

    protected fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The address of the page the app opened last, if it opened one. */
    protected fun nextUrl(): String? =
        shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    protected fun string(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** The device's subscription is paid on the backend, as a test's own call. */
    protected fun pay(deviceId: String, planId: Int = 1) {
        val payment = BackendStub.Payment(UUID.randomUUID().toString(), deviceId, planId)
        backend.payments[payment.id] = payment
        backend.markPaid(payment.id)
    }

    protected fun deviceId(): String = DeviceIdManager.get(app).getDeviceId()!!

    /** An installed app with a launcher activity. */
    protected fun installApp(pkg: String, label: String) {
        val appInfo = ApplicationInfo().apply { packageName = pkg; name = label; nonLocalizedLabel = label }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = appInfo }
        })
    }

    companion object {
        private var port = 0
    }
}

/*
 * Drives MainActivity end to end under Robolectric, against the BackendStub server that AppTest
 * starts on a loopback port for each test. Most tests go through launchMain, which waits out the
 * splash, and then click views and read back texts and colours. Network work runs on real threads,
 * so results are polled with waitFor, while advance moves Robolectric's clock to fire timers such
 * as the periodic account refresh and start-up's time limit. Effects outside the activity are read
 * from the shadow application: started activities and services, toasts and shared preferences.
 */
package com.example.konturvpn

import android.animation.ValueAnimator
import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import com.example.konturvpn.ui.MainActivity
import com.example.konturvpn.ui.SettingsActivity
import com.google.android.material.progressindicator.LinearProgressIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

class MainScreenTest : AppTest() {

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun splashShowsProgressThenHidesOnline() {
        val main = launchMain().get()
        assertEquals(string(R.string.loading_ready), main.text(R.id.tvLoadingStatus))
        assertEquals(100, main.findViewById<LinearProgressIndicator>(R.id.loadingProgress).progress)
        assertFalse(main.visible(R.id.loadingOverlay))
    }

    @Test
    fun splashSaysOfflineWhenTheBackendIsDown() {
        // With the backend stopped, connections are refused, yet start-up still reaches 100 and
        // shows the offline status. The plan line keeps its loading text because no account data
        // arrived.
        backend.stop()
        val main = launchMain().get()
        assertEquals(string(R.string.loading_offline), main.text(R.id.tvLoadingStatus))
        assertEquals(string(R.string.subscription_loading), main.text(R.id.tvCurrentPlanInfo))
    }

    @Test
    fun startUpGivesUpOnASilentBackendAfter7Seconds() {
        backend.stop()
        // A backend that takes connections and never answers
        val silent = ServerSocket(backend.port, 50, InetAddress.getLoopbackAddress())
        val held = CopyOnWriteArrayList<Socket>()
        // The loop keeps every accepted socket so it stays open. Once silent is closed, accept
        // throws, runCatching swallows the exception and the loop ends.
        thread { while (!silent.isClosed) runCatching { held += silent.accept() } }
        try {
            ShadowChoreographer.setPaused(true)
            // The activity is built by hand because launchMain would wait for progress 100 and
            // expect the overlay to be gone.
            val main = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
            val progress = main.findViewById<LinearProgressIndicator>(R.id.loadingProgress)
            waitFor("app list") { progress.progress == 53 }
            // Progress must still be 53 after 6 900 ms. It must reach 100 once another 200 ms take
            // the clock to 7 100 ms, just past the 7-second limit.
            advance(6_900)
            assertEquals(53, progress.progress)
            advance(200)
            waitFor("time limit") { progress.progress == 100 }
            assertEquals(string(R.string.loading_offline), main.text(R.id.tvLoadingStatus))
        } finally {
            // The server socket is closed first so the accept thread ends before the held sockets
            // are closed.
            silent.close()
            held.forEach { it.close() }
        }
    }

    @Test
    fun accountRefreshKeepsRegistrationAndRepeatsEvery30Seconds() {
        val main = launchMain().get()
        // getValue throws if the launch did not register this device with the backend.
        val device = backend.devices.getValue(deviceId())
        assertEquals(device.restoreCode, com.example.konturvpn.data.local.DeviceIdManager.get(app).getRestoreCode())
        assertEquals(string(R.string.subscription_expired), main.text(R.id.tvDaysLeft))
        // A fresh registration has no paid time, so the screen shows the expired text in the error
        // colour.
        assertEquals(app.getColor(R.color.RedError), main.findViewById<TextView>(R.id.tvDaysLeft).currentTextColor)

        // The payment is made directly on the backend, so the app only learns of it at its next
        // scheduled refresh.
        pay(device.id, planId = 2)
        // Each poll moves Robolectric's clock by 1 000 ms, so the 30-second refresh fires within
        // about 30 polls.
        waitFor("refresh") { advance(1000); main.text(R.id.tvDaysLeft) != string(R.string.subscription_expired) }
        // toDays truncates, so 2.9 days left gives 2, and the screen must show that same whole
        // number.
        val days = TimeUnit.MILLISECONDS.toDays(device.expiresAt - System.currentTimeMillis()).toInt()
        assertEquals(string(R.string.subscription_left, days), main.text(R.id.tvDaysLeft))
        assertEquals(app.getColor(R.color.AccentColor), main.findViewById<TextView>(R.id.tvDaysLeft).currentTextColor)
        assertEquals(string(R.string.subscription_active_format, days), main.text(R.id.tvCurrentPlanInfo))
    }

    @Test
    fun paywallOpensOnExpiredToggleClosesAndLeadsToPlans() {
        val main = launchMain().get()
        // With the subscription expired, the toggle opens the paywall rather than starting the
        // VPN. The last check confirms that no service start was requested.
        main.findViewById<View>(R.id.btnToggleVpn).performClick()
        assertTrue(main.visible(R.id.cardPaywall))
        main.findViewById<View>(R.id.btnClosePaywall).performClick()
        assertFalse(main.visible(R.id.cardPaywall))

        main.findViewById<View>(R.id.btnToggleVpn).performClick()
        main.findViewById<View>(R.id.btnGoToPlans).performClick()
        assertFalse(main.visible(R.id.cardPaywall))
        assertTrue(main.visible(R.id.layoutPlans))
        assertFalse(main.visible(R.id.layoutMain))
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun plansShowNamesAndMonthlyPriceAndPay() {
        val main = launchMain().get()
        val rows = main.findViewById<LinearLayout>(R.id.plansContainer).children.toList()
        assertEquals(
            listOf(R.string.plan_month_1, R.string.plan_month_3, R.string.plan_month_6, R.string.plan_year_1).map { string(it) },
            rows.map { it.findViewById<TextView>(R.id.tvPlanName).text.toString() }
        )
        // The first plan has no per-month line. The second shows 499 / 3, which integer division
        // makes 166.
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.tvPlanPricePerMonth).visibility)
        assertEquals(string(R.string.price_per_month, 499 / 3), rows[1].findViewById<TextView>(R.id.tvPlanPricePerMonth).text)
        val pay = main.findViewById<TextView>(R.id.btnSelectPlanBottom)
        // The pay button stays disabled until a row is chosen. Choosing the second row enables it
        // with that plan's full price and dims the other rows to 0.7 alpha.
        assertFalse(pay.isEnabled)

        rows[1].performClick()
        assertTrue(pay.isEnabled)
        assertEquals(string(R.string.continue_with_price, 499), pay.text)
        assertEquals(0.7f, rows[0].alpha)
        pay.performClick()
        // The payment is created on the backend for plan 2 and left unpaid. The app then opens the
        // backend's pay page for that payment id through a VIEW intent.
        waitFor("payment") { backend.payments.isNotEmpty() }
        val payment = backend.payments.values.single()
        assertEquals(2, payment.planId)
        assertFalse(payment.paid)
        var url: String? = null
        waitFor("payment page") { url = nextUrl(); url != null }
        assertEquals("${backend.url}pay/${payment.id}", url)

        // A plan the backend no longer sells
        backend.plans.removeAt(1)
        pay.performClick()
        waitFor("payment error") { toast() == string(R.string.error_payment) }
    }

    @Test
    fun plansPlaceholderWhenTheCatalogIsEmpty() {
        // The catalog is emptied before launch, so the container's first child is the placeholder
        // text instead of a plan row.
        backend.plans.clear()
        val main = launchMain().get()
        val container = main.findViewById<ViewGroup>(R.id.plansContainer)
        assertEquals(string(R.string.msg_plans_empty), (container.getChildAt(0) as TextView).text)
    }

    @Test
    fun paymentsDisabledByTheBackend() {
        // The flag reaches the app through its config request, so the button text is polled. A
        // plan click afterwards keeps the button disabled and only shows a toast.
        backend.paymentsEnabled = false
        val main = launchMain().get()
        val pay = main.findViewById<TextView>(R.id.btnSelectPlanBottom)
        waitFor("config") { pay.text == string(R.string.payments_disabled) }
        main.findViewById<ViewGroup>(R.id.plansContainer).getChildAt(0).performClick()
        assertFalse(pay.isEnabled)
        assertEquals(string(R.string.payments_disabled), toast())
    }

    @Test
    fun serverPickerSelectsNetherlandsOnly() {
        val main = launchMain().get()
        main.findViewById<View>(R.id.btnServer).performClick()
        assertTrue(main.visible(R.id.layoutServers))
        val rows = main.findViewById<ViewGroup>(R.id.serversContainer).children.toList()
        // There are four server rows. The second is marked as coming soon, and clicking it only
        // shows a toast and leaves the picker open.
        assertEquals(4, rows.size)
        assertEquals(string(R.string.server_soon), rows[1].findViewById<TextView>(R.id.tvServerStatusBadge).text)
        rows[1].performClick()
        assertEquals(string(R.string.msg_server_soon), toast())
        assertTrue(main.visible(R.id.layoutServers))

        // Picking the first row sets the server name, shows a toast for the choice and returns to
        // the main layout.
        rows[0].performClick()
        assertEquals(string(R.string.server_nl_name), main.text(R.id.tvServerName))
        assertEquals(string(R.string.msg_server_selected, string(R.string.server_nl_name)), toast())
        assertTrue(main.visible(R.id.layoutMain))
        assertFalse(main.visible(R.id.layoutServers))
    }

    @Test
    fun appsTabListsLaunchableAppsAndExcludesOne() {
        // Both apps get launcher activities, and the list shows exactly these two, sorted by
        // label: Browser before Mail.
        installApp("org.example.mail", "Mail")
        installApp("org.example.browser", "Browser")
        val main = launchMain().get()
        main.findViewById<View>(R.id.navApps).performClick()
        waitFor("apps") { main.findViewById<ViewGroup>(R.id.appsContainer).childCount == 2 }
        val rows = main.findViewById<ViewGroup>(R.id.appsContainer).children.toList()
        assertEquals(listOf("Browser", "Mail"), rows.map { it.findViewById<TextView>(R.id.tvAppName).text.toString() })
        assertTrue(main.visible(R.id.layoutApps))

        // Switching Mail on stores its package in vpn_rules/excluded_apps, the same set that
        // MyVpnService reads to keep apps out of the tunnel.
        rows[1].findViewById<SwitchCompat>(R.id.switchApp).isChecked = true
        val excluded = app.getSharedPreferences("vpn_rules", Context.MODE_PRIVATE).getStringSet("excluded_apps", null)
        assertEquals(setOf("org.example.mail"), excluded)
    }

    @Test
    fun navigationTabsBackSettingsAndTermsLinks() {
        val main = launchMain().get()
        main.findViewById<View>(R.id.navPlans).performClick()
        assertTrue(main.visible(R.id.layoutPlans))
        // The active tab's label takes the accent colour.
        assertEquals(app.getColor(R.color.AccentColor), main.findViewById<TextView>(R.id.tvNavPlans).currentTextColor)
        main.findViewById<View>(R.id.navHome).performClick()
        assertTrue(main.visible(R.id.layoutMain))
        main.findViewById<View>(R.id.navApps).performClick()
        // Leaves the apps screen through its toolbar's back button, which returns to the main
        // layout.
        backFrom(main.findViewById(R.id.toolbarApps))
        assertTrue(main.visible(R.id.layoutMain))
        assertFalse(main.visible(R.id.layoutApps))

        main.findViewById<View>(R.id.navSettings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        val terms = main.findViewById<TextView>(R.id.tvTermsAgreement)
        // Clicking every clickable span opens both documents. The set comparison ignores the order
        // they open in.
        val spans = (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        spans.forEach { it.onClick(terms) }
        assertEquals(
            setOf("https://app-site.example/privacy.html", "https://app-site.example/terms.html"),
            setOf(nextUrl(), nextUrl())
        )
    }

    @Test
    fun trafficGraphAnimationStopsWhenTheScreenCloses() {
        // Robolectric plays an endless animation twice (10 s); frames wait for the clock, so it still runs here
        ShadowChoreographer.setPaused(true)
        // setup runs the lifecycle up to a visible activity, and 100 ms of clock time lets the
        // graph's animator start.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        advance(100)
        val graph = controller.get().findViewById<View>(R.id.trafficGraph)
        // The animator is private to the graph view, so it is read by reflection.
        val animator = graph.javaClass.getDeclaredField("animator").apply { isAccessible = true }.get(graph) as ValueAnimator
        assertTrue(animator.isStarted)
        // Destroying the activity must stop the endless animation.
        controller.pause().stop().destroy()
        assertFalse(animator.isStarted)
    }

    private fun backFrom(toolbar: androidx.appcompat.widget.Toolbar) {
        // Treats the toolbar's first ImageButton child as its navigation button.
        toolbar.children.first { it is android.widget.ImageButton }.performClick()
    }
}

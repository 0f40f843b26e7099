/*
 * Drives the VPN main screen. A splash overlay stays up until the view model's bootstrap state
 * reports both the backend check and the app-list refresh. Home, Plans and Apps tabs and a
 * separate servers panel switch by toggling visibility. The view model's flows for VPN state,
 * expiry, payments, plans and bootstrap are each collected into a collector object built with this
 * activity, which is why several members are internal. While the activity is visible, a
 * once-a-second ticker shows the session time and stops the VPN after 72 hours. Per-app exclusion
 * switches write to preferences and schedule a debounced VPN restart.
 */
package com.example.konturvpn.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.example.konturvpn.R
import com.example.konturvpn.data.local.AppCatalog
import com.example.konturvpn.data.remote.PlanItem
import com.example.konturvpn.databinding.ActivityMainBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Locale

private const val TAG = "VPN_TEST"

/**
 * Session cap in milliseconds: 3*24*60*60*1000 = 259,200,000, which is 72 hours. The last factor
 * is a Long, so the product is computed as a Long.
 */
private const val SESSION_LIMIT_MS = 3 * 24 * 60 * 60 * 1000L

/**
 * Shortest time the splash stays up. hideSplash waits out whatever part of it has not yet passed.
 */
private const val MIN_SPLASH_MS = 900L

class MainActivity : AppCompatActivity() {

    private val viewModel: MainViewModel by viewModels()

    /**
     * Makes the stop-and-toast at the session limit fire once per running session. It is reset
     * only when a tick sees the VPN stopped.
     */
    private var sessionLimitHandled = false
    /**
     * Handle of the per-second ticker. It is null while the activity is stopped, and
     * startSessionTicker checks it to avoid a second loop.
     */
    private var sessionJob: Job? = null
    
    /**
     * Stays null until a plan row is tapped. The bottom pay button stays disabled while it is
     * null.
     */
    private var selectedPlanId: Int? = null
    /**
     * Pending delayed restart. Replacing it cancels the previous one, which turns quick toggles
     * into one restart.
     */
    private var restartJob: Job? = null
    /**
     * Makes populateApps build the app rows only once per activity instance.
     */
    private var appsLoaded = false

    /**
     * Set once the splash fade has been scheduled, or skipped, so later hideSplash calls do
     * nothing.
     */
    private var splashHidden = false
    /**
     * Taken at construction from the monotonic clock, so changing the wall clock does not affect
     * the splash timing.
     */
    private val splashShownAt = SystemClock.elapsedRealtime()

    /**
     * Assigned in onCreate before any listener or collector can touch it.
     */
    internal lateinit var binding: ActivityMainBinding

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED. RESULT_OK means the user granted VPN consent.
     */
    private val vpnPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.startVpn(this)
        } else {
            Toast.makeText(this, R.string.msg_vpn_permission_denied, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Edge-to-edge: content draws under the system bars, and the insets listener below pads it
        // back.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.setStatusBarContrastEnforced(false)
        window.setNavigationBarContrastEnforced(false)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        // Runs on every inset dispatch, so rotation or a change in bar size resizes the panel and
        // padding again.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // With a 24px status bar, the panel becomes 24px tall, moves up 24px and the root is
            // padded 24px. The panel then covers exactly the status-bar strip.
            binding.statusBarPanel.layoutParams = binding.statusBarPanel.layoutParams.apply {
                height = bars.top
            }
            binding.statusBarPanel.translationY = -bars.top.toFloat()
            v.setPadding(0, bars.top, 0, bars.bottom)
            // Returned unconsumed so child views still receive the insets.
            insets
        }
        // Forces a first dispatch so the padding is applied before any later layout change.
        ViewCompat.requestApplyInsets(binding.root)

        // Splash показываем, пока бэкенд не проверен и список приложений не обновлён
        if (viewModel.bootstrap.value.backendChecked && viewModel.bootstrap.value.appsRefreshed) {
            // The view model outlives configuration changes, so a recreated activity with
            // bootstrap already done skips the splash. Marking it hidden also turns hideSplash
            // into a no-op.
            splashHidden = true
            binding.loadingOverlay.visibility = View.GONE
        } else {
            binding.loadingOverlay.visibility = View.VISIBLE
            binding.loadingOverlay.alpha = 1f
            binding.tvLoadingStatus.text = getString(R.string.loading_checking_connection)
            // Bootstrap is observed only while the splash is showing, since only the splash
            // depends on it.
            observeBootstrap()
        }

        // Bootstrap: проверяем бэкенд и обновляем список приложений
        viewModel.bootstrap(this)

        // Data and config loading are started on every onCreate, independent of the splash path.
        viewModel.loadData(this)
        viewModel.loadConfig()

        addPressAnimation(binding.btnToggleVpn)
        addPressAnimation(binding.btnServer)
        addPressAnimation(binding.btnGoToPlans)

        setupTermsAgreementText()

        // These collectors run in lifecycleScope, so they keep collecting until the activity is
        // destroyed, including while it is stopped.
        lifecycleScope.launch {
            viewModel.isVpnRunning.collect(VpnStateCollector(this@MainActivity))
        }

        lifecycleScope.launch {
            viewModel.expiresAt.collect(SubscriptionCollector(this@MainActivity))
        }

        lifecycleScope.launch {
            viewModel.paymentsEnabled.collect(PaymentsStateCollector(this@MainActivity))
        }

        // Each new activity starts with no plan chosen and the pay button disabled, until a plan
        // row is tapped.
        selectedPlanId = null
        binding.btnSelectPlanBottom.isEnabled = false
        binding.btnSelectPlanBottom.text = getString(R.string.select_plan_prompt)

        lifecycleScope.launch {
            viewModel.plans.collect(PlansCollector(this@MainActivity))
        }

        addPressAnimation(binding.btnSelectPlanBottom)

        binding.btnSelectPlanBottom.setOnClickListener {
            // Checked on every tap because payments can be switched off after a plan was already
            // selected.
            if (!viewModel.paymentsEnabled.value) {
                Toast.makeText(this, R.string.payments_disabled, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val planId = selectedPlanId
            if (planId != null) {
                viewModel.createPayment(this, planId)
            } else {
                Toast.makeText(this, R.string.msg_select_plan, Toast.LENGTH_SHORT).show()
            }
        }

        // The order matters: a running VPN is always stoppable. An expired subscription shows the
        // paywall before any permission prompt. prepare returns an intent only when the user still
        // has to grant VPN consent.
        binding.btnToggleVpn.setOnClickListener {
            if (viewModel.isVpnRunning.value) {
                viewModel.stopVpn(this)
                return@setOnClickListener
            }
            if (viewModel.isSubscriptionExpired()) {
                showPaywall()
                return@setOnClickListener
            }
            val prepareIntent = VpnService.prepare(this)
            if (prepareIntent != null) {
                vpnPermissionLauncher.launch(prepareIntent)
            } else {
                viewModel.startVpn(this)
            }
        }

        // Hides the paywall first, then reuses the Plans tab's click handler so tab styling stays
        // consistent.
        binding.btnGoToPlans.setOnClickListener {
            hidePaywall()
            binding.navPlans.performClick()
        }
            binding.btnClosePaywall.setOnClickListener { hidePaywall() }
            // After a successful restore, the paywall is closed and the view model is asked to
            // refresh right away.
            binding.btnRestorePaywall.setOnClickListener {
                RestoreHelper.showDialog(this) {
                    hidePaywall()
                    viewModel.refreshNow(this)
                }
            }

            binding.navSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // The servers panel is not a Tab. Every selectTab call hides it again, and populateServers
        // rebuilds its rows each time it opens.
        binding.btnServer.setOnClickListener {
            binding.layoutMain.isVisible = false
            binding.layoutPlans.isVisible = false
            binding.layoutApps.isVisible = false
            binding.layoutServers.isVisible = true
            populateServers()
        }

        binding.navPlans.setOnClickListener { selectTab(Tab.PLANS) }
        binding.navHome.setOnClickListener { selectTab(Tab.HOME) }
        // The tab is shown first. populateApps fills it only on the first call.
        binding.navApps.setOnClickListener { selectTab(Tab.APPS); populateApps() }
        binding.toolbarPlans.setNavigationOnClickListener { selectTab(Tab.HOME) }
        binding.toolbarServers.setNavigationOnClickListener { selectTab(Tab.HOME) }
        binding.toolbarApps.setNavigationOnClickListener { selectTab(Tab.HOME) }
    }

    /**
     * Traffic updates and the session ticker run only while the activity is visible. onStop
     * cancels both.
     */
    override fun onStart() {
        super.onStart()
        viewModel.startTrafficUpdates(this)
        startSessionTicker()
    }

    override fun onStop() {
        sessionJob?.cancel()
        sessionJob = null
        viewModel.stopTrafficUpdates()
        super.onStop()
    }

    /**
     * Collected in lifecycleScope for the rest of the activity's life. Later emissions after the
     * splash is gone meet hideSplash's guard.
     */
    private fun observeBootstrap() {
        lifecycleScope.launch {
            viewModel.bootstrap.collect(BootstrapStateCollector(this@MainActivity))
        }
    }

    /**
     * Splash progress percentage: 8 with nothing done, 55 after the backend check, 53 with only
     * the app refresh, and 55+45 = 100 with both.
     */
    internal fun bootstrapProgress(state: BootstrapState): Int {
        var p = 8
        if (state.backendChecked) p = 55
        if (state.appsRefreshed) p += 45
        return p
    }

    /**
     * The fade is delayed until the minimum splash time has passed, plus a settle time that is
     * longer offline. For example, called online at 300ms: 600 + 250 = 850ms wait. Called offline
     * at 2000ms: 0 + 1200ms. The overlay then fades over 450ms and is removed from layout.
     */
    internal fun hideSplash(offline: Boolean) {
        if (splashHidden) return
        splashHidden = true
        val elapsed = SystemClock.elapsedRealtime() - splashShownAt
        val remaining = (MIN_SPLASH_MS - elapsed).coerceAtLeast(0L)
        val extra = if (offline) 1200L else 250L
        lifecycleScope.launch {
            delay(remaining + extra)
            binding.loadingOverlay.animate()
                .alpha(0f)
                .setDuration(450)
                .withEndAction { binding.loadingOverlay.visibility = View.GONE }
                .start()
        }
    }
    
    private fun startSessionTicker() {
        // onStart can run again while an old job is still alive, so a second loop is not launched.
        if (sessionJob?.isActive == true) return
        sessionJob = lifecycleScope.launch {
            // isActive ends the loop on cancel. delay is also cancellable, so onStop stops it
            // within a tick.
            while (isActive) {
                updateSessionUi()
                delay(1000)
            }
        }
    }

    /**
     * Reads the session start from the vpn_session preferences on every tick rather than caching
     * it, so a new start time is picked up within a second.
     */
    private fun updateSessionUi() {
        val running = viewModel.isVpnRunning.value
        if (!running) {
            binding.tvTraffic.text = getString(R.string.session_disconnected)
            // A stopped VPN re-arms the limit for the next session.
            sessionLimitHandled = false
            return
        }

        val prefs = getSharedPreferences("vpn_session", MODE_PRIVATE)
        val startedAt = prefs.getLong("started_at", 0L)
        // A missing or zero start time shows the disconnected text even though the VPN reports
        // running. The limit flag is left as is in that case.
        if (startedAt <= 0L) {
            binding.tvTraffic.text = getString(R.string.session_disconnected)
            return
        }

        // Uses the wall clock, matching how started_at is compared here. Clamping at zero keeps a
        // clock moved backwards from showing a negative time.
        val elapsed = (System.currentTimeMillis() - startedAt).coerceAtLeast(0L)
        binding.tvTraffic.text = formatSessionDuration(elapsed)

        // Лимит сессии — 72 часа
        if (elapsed >= SESSION_LIMIT_MS && !sessionLimitHandled) {
            // The flag is set before stopping so that following ticks, before the running state
            // flips, do not stop or toast again.
            sessionLimitHandled = true
            viewModel.stopVpn(this)
            Toast.makeText(this, R.string.session_limit_reached, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Hours do not wrap at 24. For example, 90,061,000 ms is 90,061 s, giving h = 25, m = 1, s = 1
     * and "25:01:01". Locale.US keeps ASCII digits on every device locale.
     */
    private fun formatSessionDuration(ms: Long): String {
        val totalSeconds = ms / 1000
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60
        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
    }

    /**
     * Called with each VPN running-state value. It sets the graph, the status texts and the button
     * label, while the button tint is AccentColor in both states.
     */
    internal fun applyVpnUi(isRunning: Boolean) {
        binding.trafficGraph.setVpnActive(isRunning)

        binding.tvStatus.text = getString(
            if (isRunning) R.string.vpn_active else R.string.vpn_disconnected
        )
        binding.tvStatus.setTextColor(
            getColor(if (isRunning) R.color.AccentColor else R.color.TextGray)
        )

        binding.tvHeaderStatus.text = getString(
            if (isRunning) R.string.vpn_protected else R.string.vpn_unprotected
        )
        binding.btnToggleVpn.text = getString(
            if (isRunning) R.string.btn_turn_off else R.string.btn_turn_on
        )
        binding.btnToggleVpn.backgroundTintList =
            ColorStateList.valueOf(getColor(R.color.AccentColor))
    }

    /**
     * Only handles the disabled case. When payments are on, the button keeps its current state and
     * is enabled by tapping a plan row.
     */
    internal fun applyPaymentsState(enabled: Boolean) {
        if (!enabled) {
            binding.btnSelectPlanBottom.isEnabled = false
            binding.btnSelectPlanBottom.text = getString(R.string.payments_disabled)
        }
    }

    /**
     * A null expiry means it is not yet known and shows a loading text. An expired subscription
     * also stops a running VPN. Otherwise the view model's day count fills both texts.
     */
    internal fun applySubscriptionUi() {
        val expiresAt = viewModel.expiresAt.value
        if (expiresAt == null) {
            binding.tvDaysLeft.text = ""
            binding.tvCurrentPlanInfo.text = getString(R.string.subscription_loading)
            return
        }
        if (viewModel.isSubscriptionExpired()) {
            binding.tvDaysLeft.text = getString(R.string.subscription_expired)
            binding.tvDaysLeft.setTextColor(getColor(R.color.RedError))
            binding.tvCurrentPlanInfo.text = getString(R.string.subscription_expired_format)
            if (viewModel.isVpnRunning.value) {
                viewModel.stopVpn(this)
            }
            return
        }
        val days = viewModel.getDaysLeft()
        binding.tvDaysLeft.text = getString(R.string.subscription_left, days)
        binding.tvDaysLeft.setTextColor(getColor(R.color.AccentColor))
        binding.tvCurrentPlanInfo.text = getString(R.string.subscription_active_format, days)
    }

    /**
     * Inflates one plan row into the plans container without attaching it yet, fills it in, then
     * appends it.
     */
    internal fun addPlanItem(plan: PlanItem) {
        val itemView = layoutInflater.inflate(R.layout.item_plan, binding.plansContainer, false)
        val tvName = itemView.findViewById<TextView>(R.id.tvPlanName)
        val tvPrice = itemView.findViewById<TextView>(R.id.tvPlanPrice)
        val tvPricePerMonth = itemView.findViewById<TextView>(R.id.tvPlanPricePerMonth)

        tvName.text = planDisplayName(plan.name)
        tvPrice.text = "${plan.price_rub} ₽"

        // Integer division throughout. For example, 90 days at 900 gives 3 months at 300 per
        // month, and 365 days at 2990 gives 12 months at 249. Plans of 30 days or less hide the
        // per-month line.
        if (plan.duration_days > 30) {
            val months = plan.duration_days / 30
            val perMonth = plan.price_rub / months
            tvPricePerMonth.text = getString(R.string.price_per_month, perMonth)
            tvPricePerMonth.visibility = View.VISIBLE
        } else {
            tvPricePerMonth.visibility = View.GONE
        }

        addPressAnimation(itemView)
        itemView.setOnClickListener {
            if (!viewModel.paymentsEnabled.value) {
                Toast.makeText(this, R.string.payments_disabled, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Remembers the chosen plan for the bottom button and shows its price on the button.
            selectedPlanId = plan.id
            binding.btnSelectPlanBottom.isEnabled = true
            binding.btnSelectPlanBottom.text = getString(R.string.continue_with_price, plan.price_rub)

            val container = binding.plansContainer
            for (i in 0 until container.childCount) {
                // The tapped row stays fully opaque and every other row is dimmed to 0.7, so
                // exactly one looks selected.
                container.getChildAt(i).alpha = if (container.getChildAt(i) === itemView) 1.0f else 0.7f
            }
        }
        binding.plansContainer.addView(itemView)
    }

    /**
     * Maps free-form plan names to localized labels by case-insensitive substring. The first
     * matching branch wins, for example "3 месяца" gives plan_month_3 and "1 year" gives
     * plan_year_1. Names that match none of the branches are shown unchanged.
     */
    private fun planDisplayName(rawName: String): String {
        val lower = rawName.lowercase()
        val isMonth = lower.contains("мес") || lower.contains("month")
        val isYear = lower.contains("год") || lower.contains("year")
        return when {
            isMonth && lower.contains("3") -> getString(R.string.plan_month_3)
            isMonth && lower.contains("6") -> getString(R.string.plan_month_6)
            isMonth && lower.contains("1") -> getString(R.string.plan_month_1)
            isYear -> getString(R.string.plan_year_1)
            else -> rawName
        }
    }

    /**
     * Scales the view to 95% while pressed and back on release or cancel. Returning false leaves
     * the event unconsumed, so click listeners still fire.
     */
    private fun addPressAnimation(view: View) {
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100)
            }
            false
        }
    }

    /**
     * Turns the privacy and terms labels inside the agreement text into tappable links. indexOf
     * finds only the first occurrence, and a label that does not appear in the text gets no span.
     */
    private fun setupTermsAgreementText() {
        val fullText = getString(R.string.terms_agreement_text)
        val privacyLabel = getString(R.string.text_privacy)
        val termsLabel = getString(R.string.text_terms)

        val spannable = SpannableString(fullText)
        val privacyStart = fullText.indexOf(privacyLabel)
        if (privacyStart != -1) {
            spannable.setSpan(linkSpan("https://app-site.example/privacy.html"), privacyStart, privacyStart + privacyLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val termsStart = fullText.indexOf(termsLabel)
        if (termsStart != -1) {
            spannable.setSpan(linkSpan("https://app-site.example/terms.html"), termsStart, termsStart + termsLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        binding.tvTermsAgreement.text = spannable
        // Without LinkMovementMethod, ClickableSpans do not receive taps. The transparent
        // highlight hides the tap flash.
        binding.tvTermsAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.tvTermsAgreement.highlightColor = Color.TRANSPARENT
    }

    /**
     * Opens the URL with ACTION_VIEW and draws the span in the accent color with an underline.
     */
    private fun linkSpan(url: String): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = getColor(R.color.AccentColor)
                ds.isUnderlineText = true
            }
        }
    }

    /**
     * Blur effects exist only on API 31 and up. Older devices get the paywall card without
     * blurring the views behind it.
     */
    private fun showPaywall() {
        binding.cardPaywall.isVisible = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val blur = android.graphics.RenderEffect.createBlurEffect(25f, 25f, android.graphics.Shader.TileMode.CLAMP)
            binding.layoutMain.setRenderEffect(blur)
            binding.bottomNav.setRenderEffect(blur)
            binding.layoutPlans.setRenderEffect(blur)
            binding.layoutServers.setRenderEffect(blur)
        }
    }

    /**
     * Mirrors showPaywall: passing null clears the blur on the same views.
     */
    private fun hidePaywall() {
        binding.cardPaywall.isVisible = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            binding.layoutMain.setRenderEffect(null)
            binding.bottomNav.setRenderEffect(null)
            binding.layoutPlans.setRenderEffect(null)
            binding.layoutServers.setRenderEffect(null)
        }
    }

    private enum class Tab { HOME, PLANS, APPS }

    /**
     * Exactly one tab layout becomes visible, the servers panel is always closed, and each nav
     * item is styled according to whether it is the selected tab.
     */
    private fun selectTab(tab: Tab) {
        binding.layoutMain.isVisible = tab == Tab.HOME
        binding.layoutPlans.isVisible = tab == Tab.PLANS
        binding.layoutApps.isVisible = tab == Tab.APPS
        binding.layoutServers.isVisible = false

        styleNav(binding.icNavHome, binding.tvNavHome, tab == Tab.HOME)
        styleNav(binding.icNavPlans, binding.tvNavPlans, tab == Tab.PLANS)
        styleNav(binding.icNavApps, binding.tvNavApps, tab == Tab.APPS)
    }

    private fun styleNav(icon: android.widget.ImageView, label: TextView, selected: Boolean) {
        val color = getColor(if (selected) R.color.AccentColor else R.color.TextGray)
        icon.setColorFilter(color)
        label.setTextColor(color)
        label.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
    }

    /**
     * The flag is set before loading, so a second tap during an async refresh does not add
     * duplicate rows. With an empty cache, rows appear once the refresh returns inside the
     * coroutine.
     */
    private fun populateApps() {
        if (appsLoaded) return
        appsLoaded = true
        val cached = AppCatalog.cached(this)
        if (cached.isEmpty()) {
            lifecycleScope.launch {
                AppCatalog.refresh(applicationContext).forEach { addAppRow(it.packageName, it.label) }
            }
            return
        }
        cached.forEach { addAppRow(it.packageName, it.label) }
    }

    private fun addAppRow(pkg: String, label: String) {
        val view = layoutInflater.inflate(R.layout.item_app, binding.appsContainer, false)
        // A package that cannot be resolved gets a null icon instead of failing the whole row.
        val icon = try { packageManager.getApplicationIcon(pkg) } catch (_: Exception) { null }
        view.findViewById<android.widget.ImageView>(R.id.ivAppIcon).setImageDrawable(icon)
        view.findViewById<TextView>(R.id.tvAppName).text = label
        val sw = view.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switchApp)
        // A checked switch means the app is excluded. The listener is attached after the initial
        // state is set, so filling the row does not write preferences or restart the VPN.
        sw.isChecked = excludedPackages().contains(pkg)
        sw.setOnCheckedChangeListener { _, checked -> setExcluded(pkg, checked) }
        binding.appsContainer.addView(view)
    }

    /**
     * A missing key yields an empty set.
     */
    private fun excludedPackages(): Set<String> =
        getSharedPreferences("vpn_rules", MODE_PRIVATE)
            .getStringSet("excluded_apps", emptySet()) ?: emptySet()

    private fun setExcluded(pkg: String, excluded: Boolean) {
        val prefs = getSharedPreferences("vpn_rules", MODE_PRIVATE)
        // Edits a copy instead of the set returned by getStringSet, then writes the whole set back
        // asynchronously with apply.
        val set = excludedPackages().toMutableSet()
        if (excluded) set.add(pkg) else set.remove(pkg)
        prefs.edit().putStringSet("excluded_apps", set).apply()
        scheduleVpnRestart()
    }

    /**
     * Does nothing while the VPN is stopped. Each toggle within 1.2s cancels the pending restart,
     * so a burst of switch changes ends in a single restartVpn call.
     */
    private fun scheduleVpnRestart() {
        if (!viewModel.isVpnRunning.value) return
        restartJob?.cancel()
        restartJob = lifecycleScope.launch {
            delay(1200)
            viewModel.restartVpn(this@MainActivity)
        }
    }

    /**
     * Static description of one server row: string resources for name and subtitle, a flag
     * drawable, and whether it can be selected.
     */
    private data class ServerEntry(
        @StringRes val nameRes: Int,
        @StringRes val subRes: Int,
        @DrawableRes val flagRes: Int,
        val isActive: Boolean
    )

    /**
     * Clears old rows first because this runs every time the servers panel opens.
     */
    private fun populateServers() {
        binding.serversContainer.removeAllViews()
        val list = listOf(
            ServerEntry(R.string.server_nl_name, R.string.server_nl_sub, R.drawable.ic_flag_nl, true),
            ServerEntry(R.string.server_de_name, R.string.server_de_sub, R.drawable.ic_flag_de, false),
            ServerEntry(R.string.server_fr_name, R.string.server_fr_sub, R.drawable.ic_flag_fr, false),
            ServerEntry(R.string.server_us_name, R.string.server_us_sub, R.drawable.ic_flag_us, false)
        )
        list.forEach { item ->
            val nameResolved = getString(item.nameRes)
            val view = layoutInflater.inflate(R.layout.item_server, binding.serversContainer, false)
            view.findViewById<TextView>(R.id.tvServerItemName).text = nameResolved
            view.findViewById<TextView>(R.id.tvServerItemSub).text = getString(item.subRes)
            view.findViewById<android.widget.ImageView>(R.id.ivServerFlag).setImageResource(item.flagRes)
            val badge = view.findViewById<TextView>(R.id.tvServerStatusBadge)

            // Анимация нажатия применяется всегда
            addPressAnimation(view)

            // Selectable servers update the home screen's server name and flag, close the panel
            // and confirm with a toast. The others are dimmed, badged and only show a toast.
            if (item.isActive) {
                badge.isVisible = false
                view.alpha = 1f
                view.setOnClickListener {
                    binding.tvServerName.text = nameResolved
                    binding.ivCurrentServerFlag.setImageResource(item.flagRes)
                    binding.layoutServers.isVisible = false
                    binding.layoutMain.isVisible = true
                    Toast.makeText(this, getString(R.string.msg_server_selected, nameResolved), Toast.LENGTH_SHORT).show()
                }
            } else {
                badge.isVisible = true
                badge.text = getString(R.string.server_soon)
                view.alpha = 0.5f
                view.setOnClickListener {
                    Toast.makeText(this, R.string.msg_server_soon, Toast.LENGTH_SHORT).show()
                }
            }
            binding.serversContainer.addView(view)
        }
    }

}

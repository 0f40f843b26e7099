/*
 * Holds the main screen's account, plan, config and traffic state as StateFlows filled from
 * backend calls, and starts or stops MyVpnService with intents. bootstrap runs once and refreshes
 * the account and the app catalog in parallel, each under a 7 s timeout. startTrafficUpdates waits
 * for that job, then repeats refreshAccount every 30 s. refreshAccount resolves a device id,
 * registers the device and stores the VLESS link that startVpn reads. Until one refresh succeeds,
 * startVpn only shows an error toast.
 */
package com.example.konturvpn.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.konturvpn.R
import com.example.konturvpn.data.local.AppCatalog
import com.example.konturvpn.data.local.DeviceIdManager
import com.example.konturvpn.data.remote.ApiClient
import com.example.konturvpn.data.remote.AppConfig
import com.example.konturvpn.data.remote.DeviceRequest
import com.example.konturvpn.data.remote.PaymentRequest
import com.example.konturvpn.data.remote.PlanItem
import com.example.konturvpn.data.remote.RestoreRequest
import com.example.konturvpn.vpn.MyVpnService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

private const val TAG = "VPN_TEST"

private const val REFRESH_INTERVAL_MS = 30000L

private const val BOOTSTRAP_TIMEOUT_MS = 7000L

class MainViewModel : ViewModel() {

    /**
     * Holds the pair (used, total) from the last successful refresh; a missing field becomes 0.
     */
    private val _trafficData = MutableStateFlow(Pair(0L, 0L))
    val trafficData = _trafficData.asStateFlow()

    private val _plans = MutableStateFlow<List<PlanItem>>(emptyList())
    val plans = _plans.asStateFlow()

    private val _expiresAt = MutableStateFlow<Long?>(null)
    val expiresAt = _expiresAt.asStateFlow()

    private val _restoreCode = MutableStateFlow<String?>(null)
    val restoreCode = _restoreCode.asStateFlow()

    private val _paymentsEnabled = MutableStateFlow(true)
    val paymentsEnabled = _paymentsEnabled.asStateFlow()

    private val _appConfig = MutableStateFlow<AppConfig?>(null)
    val appConfig = _appConfig.asStateFlow()

    private val _bootstrap = MutableStateFlow(BootstrapState())
    val bootstrap = _bootstrap.asStateFlow()

    /**
     * Read once when the ViewModel is built, from the service's own isRunning().
     */
    val isVpnRunning = MyVpnService.isRunning()

    /**
     * Written only by refreshAccount, with all whitespace removed. A successful response without a
     * link resets it to null, which makes startVpn refuse to start.
     */
    private var vlessLink: String? = null
    private var refreshJob: Job? = null
    private var bootstrapJob: Job? = null

    /**
     * Запускается один раз: аккаунт и список приложений обновляются
     * параллельно, каждый источник ограничен таймаутом 7 с. По завершении
     * каждого источника выставляется свой флаг состояния.
     */
    fun bootstrap(context: Context) {
        // bootstrapJob is never reset, so any later call returns here, even after the first run
        // has finished.
        if (bootstrapJob != null) return
        val appContext = context.applicationContext
        bootstrapJob = viewModelScope.launch {
            launch {
                // A timeout gives null, which counts as false. For example, if the backend does
                // not answer within 7 s, the state becomes backendChecked=true and online=false.
                // online can only stay true or turn false here.
                val ok = withTimeoutOrNull(BOOTSTRAP_TIMEOUT_MS) { refreshAccount(appContext) } ?: false
                _bootstrap.update { it.copy(backendChecked = true, online = it.online && ok) }
            }
            launch {
                // A refresh error is logged inside the timeout block, so appsRefreshed below is set
                // after success, failure or timeout alike.
                withTimeoutOrNull(BOOTSTRAP_TIMEOUT_MS) {
                    try {
                        AppCatalog.refresh(appContext)
                    } catch (e: Throwable) {
                        Log.e(TAG, "Не удалось обновить список приложений: ${e.message}")
                    }
                }
                _bootstrap.update { it.copy(appsRefreshed = true) }
            }
        }
    }

    fun loadConfig() {
        viewModelScope.launch {
            try {
                // A null body leaves the previous config in place, and paymentsEnabled keeps its
                // current value (initially true).
                val response = ApiClient.apiService.getAppConfig()
                val config = response.body()
                if (config != null) {
                    _appConfig.value = config
                    _paymentsEnabled.value = config.paymentsEnabled
                }
            } catch (e: Exception) {
                Log.e(TAG, "Не удалось загрузить конфиг: ${e.message}")
            }
        }
    }

    fun loadData(context: Context) {
        viewModelScope.launch {
            try {
                val response = ApiClient.apiService.getPlans()
                if (response.isSuccessful) {
                    // A successful response with an empty body clears the list. A non-2xx status
                    // keeps the previous list.
                    _plans.value = response.body() ?: emptyList()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Не удалось загрузить тарифы: ${e.message}")
            }
        }
    }

    /** Фоновый опрос статуса имеет ровно один активный цикл. */
    fun startTrafficUpdates(context: Context) {
        // A loop that is still active is kept, so repeated calls never start a second poller.
        if (refreshJob?.isActive == true) return
        refreshJob = viewModelScope.launch {
            // Waits for the bootstrap refresh so the first poll does not overlap it. If bootstrap
            // was never called, bootstrapJob is null and polling starts at once.
            bootstrapJob?.join()
            while (isActive) {
                // The Boolean result is ignored. A failed poll simply waits for the next 30 s
                // tick.
                refreshAccount(context)
                delay(REFRESH_INTERVAL_MS)
            }
        }
    }

    fun stopTrafficUpdates() {
        refreshJob?.cancel()
        refreshJob = null
    }

    fun refreshNow(context: Context) {
        viewModelScope.launch {
            refreshAccount(context)
        }
    }

    /** Локальный device_id, а при его пропадании — восстановление подписки по ключу. */
    private suspend fun resolveDeviceId(context: Context): String {
        val manager = DeviceIdManager.get(context)
        // Takes the fast path when an id is already stored; no network call is made.
        manager.getDeviceId()?.let { return it }

        // The restore key is read on the IO dispatcher, as are all DeviceIdManager reads and
        // writes in this class.
        val key = withContext(Dispatchers.IO) { manager.restoreKey() }
        if (key != null) {
            try {
                val response = ApiClient.apiService.restoreDevice(RestoreRequest(key))
                val restoredId = response.body()?.deviceId
                // Both a 2xx status and a non-blank id are required before the restored id
                // replaces the local one.
                if (response.isSuccessful && !restoredId.isNullOrBlank()) {
                    withContext(Dispatchers.IO) { manager.setDeviceId(restoredId) }
                    Log.i(TAG, "Подписка восстановлена по ключу устройства")
                    return restoredId
                }
            } catch (e: Exception) {
                Log.e(TAG, "Не удалось восстановить подписку: ${e.message}")
            }
        }
        // Reached when there is no key, the server rejected the restore, or the call threw. It
        // reuses or creates an id through getOrCreateDeviceId.
        return withContext(Dispatchers.IO) { manager.getOrCreateDeviceId() }
    }

    /**
     * Обновляет данные аккаунта с сервера. Возвращает true только при
     * успешном ответе сервера с данными.
     */
    private suspend fun refreshAccount(context: Context): Boolean {
        try {
            val deviceId = resolveDeviceId(context)
            // Sent with every registration so the server can link the device to its key; it may be
            // null.
            val restoreKey = withContext(Dispatchers.IO) {
                DeviceIdManager.get(context).restoreKey()
            }
            val response = ApiClient.apiService.registerDevice(
                    DeviceRequest(deviceId, 1, restoreKey))
            // On a non-2xx status or an empty body the method returns false without touching any
            // state.
            if (!response.isSuccessful) return false

            val data = response.body() ?: return false

            vlessLink = data.vlessLink?.filterNot { it.isWhitespace() }
            _trafficData.value = Pair(data.trafficUsed ?: 0L, data.trafficTotal ?: 0L)
            // A missing expiry date keeps the previous date rather than clearing it. A new restore
            // code is both published and saved locally.
            data.expiresAt?.let { _expiresAt.value = it }
            data.restoreCode?.let { code ->
                _restoreCode.value = code
                withContext(Dispatchers.IO) { DeviceIdManager.get(context).setRestoreCode(code) }
            }
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка обновления аккаунта: ${e.message}")
            return false
        }
    }

    fun getDaysLeft(): Int {
        val expires = _expiresAt.value ?: return 0
        // Example: 36 hours left gives 129,600,000 ms, which toDays truncates to 1. An unknown or
        // past date gives 0.
        val millisLeft = expires - System.currentTimeMillis()
        if (millisLeft <= 0L) return 0
        return TimeUnit.MILLISECONDS.toDays(millisLeft).toInt()
    }

    /** Работает локально по сохранённой дате истечения. */
    fun isSubscriptionExpired(): Boolean {
        val expires = _expiresAt.value ?: return false
        // An unknown date counts as not expired. An expiry exactly equal to now counts as expired.
        return expires <= System.currentTimeMillis()
    }

    fun startVpn(context: Context) {
        // Reads a snapshot so a concurrent refresh cannot change the link between the check and
        // the intent.
        val link = vlessLink
        if (link.isNullOrBlank()) {
            Toast.makeText(context, R.string.error_no_key, Toast.LENGTH_LONG).show()
            return
        }
        val intent = Intent(context, MyVpnService::class.java).setAction(MyVpnService.ACTION_START)
        intent.putExtra(MyVpnService.EXTRA_VLESS_LINK, link)
        try {
            // The service is started as a foreground service. If the platform refuses, the
            // exception text is shown in a toast instead of crashing.
            ContextCompat.startForegroundService(context, intent)
        } catch (e: Exception) {
            Toast.makeText(context, context.getString(R.string.error_vpn_start, e.message ?: ""),
                    Toast.LENGTH_LONG).show()
        }
    }

    /** Остановка командой сервису; при ошибке сервис останавливается напрямую. */
    fun stopVpn(context: Context) {
        val intent = Intent(context, MyVpnService::class.java).setAction(MyVpnService.ACTION_STOP)
        try {
            // Sends ACTION_STOP so the service can shut down its tunnel itself. Only if that
            // delivery throws is the service stopped directly with stopService.
            context.startService(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Не удалось остановить сервис командой: ${e.message}")
            context.stopService(Intent(context, MyVpnService::class.java))
        }
    }

    fun restartVpn(context: Context) {
        // A restart is done only while the service reports that it is running. Otherwise nothing
        // happens.
        if (!MyVpnService.isRunning().value) return
        stopVpn(context)
        viewModelScope.launch {
            // A fixed 800 ms pause separates the stop command from the new start. startVpn uses
            // whatever link the last refresh stored.
            delay(800)
            startVpn(context)
        }
    }

    fun createPayment(context: Context, planId: Int) {
        viewModelScope.launch {
            try {
                // This can create or restore a device id, just as refreshAccount does, before the
                // payment is requested.
                val deviceId = resolveDeviceId(context)
                val response = ApiClient.apiService.createPayment(PaymentRequest(deviceId, planId))
                val url = response.body()?.payment_url
                if (response.isSuccessful && !url.isNullOrBlank()) {
                    // Opens the payment page through an ACTION_VIEW intent. A missing URL or a
                    // non-2xx status shows the payment error, and an exception shows the network
                    // error.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } else {
                    Toast.makeText(context, R.string.error_payment, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка создания платежа: ${e.message}")
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

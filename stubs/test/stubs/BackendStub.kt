/*
 * STAND-IN for the VPN service's backend (the HTTP API of ApiService), which is not here. It keeps
 * real state in memory and computes every answer from it: devices with their restore key, restore
 * code and expiry, a plan catalog, the app config, payments and promo codes. It runs in-process on
 * a loopback port; the tests and the README's start point ApiClient at it through the
 * konturvpn.api.url system property.
 *
 * The subscription check stays in force: a new device is unpaid (it expires at registration) and
 * gets no VLESS link. Nothing here pays: only a test's own call may add a promo code (addPromoCode)
 * or mark a payment paid (markPaid).
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.TimeUnit

class BackendStub(
    /** Where issued VLESS links point: a proxy on this machine. */
    val vlessHost: String = InetAddress.getLoopbackAddress().hostAddress,
    val vlessPort: Int = 8443
) {
    data class Device(
        val id: String,
        var restoreKey: String?,
        val restoreCode: String,
        val userId: String,
        var expiresAt: Long
    )

    data class Plan(val id: Int, val name: String, val price_rub: Int, val duration_days: Int)
    data class Payment(val id: String, val deviceId: String, val planId: Int, var paid: Boolean = false)
    data class Promo(val days: Int, var usedBy: String? = null)

    val devices = mutableMapOf<String, Device>()
    val plans = mutableListOf(
        Plan(1, "1 month", 199, 30),
        Plan(2, "3 months", 499, 90),
        Plan(3, "6 months", 899, 180),
        Plan(4, "1 year", 1490, 365)
    )
    val payments = mutableMapOf<String, Payment>()
    private val promos = mutableMapOf<String, Promo>()

    var paymentsEnabled = true
    var latestVersionCode = 21
    var latestVersionName = "1.20"
    var apkUrl = ""

    private val gson = Gson()
    private var server: HttpServer? = null
    var port = 0
        private set

    val url: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:$port/"

    /** Starts on [port], or a free one for 0; the same port again after [stop]. */
    fun start(port: Int = this.port): BackendStub {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        this.port = http.address.port
        if (apkUrl.isEmpty()) apkUrl = "${url}app.apk"
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Test-only: a promo code worth [days]. */
    @Synchronized
    fun addPromoCode(code: String, days: Int) {
        promos[code] = Promo(days)
    }

    /** Test-only: the payment is paid, so its device's expiry moves on by the plan's days. */
    @Synchronized
    fun markPaid(paymentId: String) {
        val payment = payments.getValue(paymentId)
        check(!payment.paid) { "Already paid" }
        payment.paid = true
        extend(devices.getValue(payment.deviceId), plans.first { it.id == payment.planId }.duration_days)
    }

    private fun extend(device: Device, days: Int) {
        device.expiresAt = maxOf(device.expiresAt, System.currentTimeMillis()) + TimeUnit.DAYS.toMillis(days.toLong())
    }

    private fun active(device: Device) = device.expiresAt > System.currentTimeMillis()

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = if (body.isBlank()) JsonObject() else gson.fromJson(body, JsonObject::class.java)
        fun field(name: String) = json.get(name)?.takeUnless { it.isJsonNull }?.asString
        val (status, answer) = when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
            "POST /api/v1/register" -> register(field("deviceId"), field("restoreKey"))
            "POST /api/v1/restore" -> devices.values.firstOrNull { it.restoreKey != null && it.restoreKey == field("restoreKey") }
                ?.let { 200 to restoreAnswer(it) } ?: (404 to null)
            "POST /api/v1/claim" -> devices.values.firstOrNull { it.restoreCode == field("restoreCode") }
                ?.let { 200 to restoreAnswer(it) } ?: (404 to null)
            "GET /api/v1/config" -> 200 to mapOf(
                "payments_enabled" to paymentsEnabled,
                "latest_version_code" to latestVersionCode,
                "latest_version_name" to latestVersionName,
                "apk_url" to apkUrl
            )
            "GET /api/v1/plans" -> 200 to plans
            "POST /api/v1/create_payment" -> createPayment(field("deviceId"), json.get("planId")?.asInt)
            "POST /api/v1/promo" -> redeemPromo(field("deviceId"), field("code"))
            else -> 404 to null
        }
        val bytes = (answer?.let { gson.toJson(it) } ?: "{}").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun register(deviceId: String?, restoreKey: String?): Pair<Int, Any?> {
        if (deviceId.isNullOrBlank()) return 400 to null
        val device = devices.getOrPut(deviceId) {
            Device(deviceId, restoreKey, newRestoreCode(), UUID.randomUUID().toString(), System.currentTimeMillis())
        }
        if (device.restoreKey == null) device.restoreKey = restoreKey
        val link = if (active(device)) "vless://${device.userId}@$vlessHost:$vlessPort?encryption=none&security=none#NL" else null
        return 200 to mapOf(
            "vlessLink" to link,
            "expiresAt" to device.expiresAt,
            "serverName" to "NL",
            "trafficUsed" to 0L,
            "trafficTotal" to 0L,
            "restoreCode" to device.restoreCode
        )
    }

    private fun restoreAnswer(device: Device) =
        mapOf("deviceId" to device.id, "expiresAt" to device.expiresAt, "active" to active(device))

    private fun createPayment(deviceId: String?, planId: Int?): Pair<Int, Any?> {
        if (deviceId !in devices || plans.none { it.id == planId }) return 404 to null
        val payment = Payment(UUID.randomUUID().toString(), deviceId!!, planId!!)
        payments[payment.id] = payment
        return 200 to mapOf("payment_url" to "${url}pay/${payment.id}", "payment_id" to payment.id)
    }

    private fun redeemPromo(deviceId: String?, code: String?): Pair<Int, Any?> {
        val device = devices[deviceId] ?: return 404 to null
        val promo = promos[code] ?: return 404 to null
        if (promo.usedBy != null) return 409 to null
        promo.usedBy = device.id
        extend(device, promo.days)
        return 200 to mapOf("days" to promo.days, "expiresAt" to device.expiresAt)
    }

    private fun newRestoreCode(): String {
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        var code: String
        do {
            code = (1..8).map { alphabet.random() }.joinToString("")
        } while (devices.values.any { it.restoreCode == code })
        return code
    }
}

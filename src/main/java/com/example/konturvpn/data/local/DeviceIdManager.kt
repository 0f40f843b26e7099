/*
 * Keeps a device id and a restore code in an encrypted preferences file that opens on first use. A
 * single shared instance comes from get. getOrCreateDeviceId returns the stored id if there is
 * one. Otherwise it takes the key from restoreKey, or a random UUID when that is null, and stores
 * it.
 */
package com.example.konturvpn.data.local

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.MessageDigest
import java.util.UUID

/**
 * Идентификатор устройства и код восстановления, шифруются через Android Keystore
 * (AES-256). Если зашифрованное хранилище не открывается, оно сбрасывается целиком
 * и создаётся заново.
 */
class DeviceIdManager private constructor(context: Context) {

    private val appContext: Context = context.applicationContext

    /**
     * Lazy, so the Keystore-backed file opens on the first read or write rather than in the
     * constructor.
     */
    private val prefs by lazy { createPrefs() }

    fun getDeviceId(): String? = prefs.getString(KEY_DEVICE_ID, null)

    fun setDeviceId(id: String) {
        prefs.edit().putString(KEY_DEVICE_ID, id).apply()
    }

    /** Код восстановления; null, пока не сохранён. */
    fun getRestoreCode(): String? = prefs.getString(KEY_RESTORE_CODE, null)

    fun setRestoreCode(code: String) {
        prefs.edit().putString(KEY_RESTORE_CODE, code).apply()
    }

    /**
     * Возвращает сохранённый id устройства; если его нет — берёт ключ из [restoreKey]
     * или случайный UUID и сохраняет его.
     */
    fun getOrCreateDeviceId(): String {
        getDeviceId()?.let { return it }
        // restoreKey is deterministic, so the same ANDROID_ID gives the same id again after the
        // stored value is lost.
        val id = restoreKey() ?: UUID.randomUUID().toString()
        setDeviceId(id)
        return id
    }

    /**
     * Производный от `Settings.Secure.ANDROID_ID` ключ восстановления:
     * первые 32 hex-символа SHA-256; null, если `ANDROID_ID` недоступен.
     */
    fun restoreKey(): String? {
        val androidId = try {
            Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            Log.e(TAG, "ANDROID_ID недоступен: ${e.message}")
            null
        }
        if (androidId.isNullOrBlank()) return null
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest("kontur-vpn-v1:$androidId".toByteArray())
        // Each of the 32 digest bytes becomes two lowercase hex characters, 64 in all. take(32)
        // keeps the hex of the first 16 bytes.
        return hash.joinToString("") { "%02x".format(it) }.take(32)
    }

    private fun createPrefs(): SharedPreferences =
        try {
            openEncrypted()
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка расшифровки, сбрасываем данные: ${e.message}")
            // Deleting the file loses both the device id and the restore code. The second
            // openEncrypted is not caught, so a repeated failure propagates to whoever first
            // touched prefs.
            appContext.deleteSharedPreferences(PREFS_NAME)
            openEncrypted()
        }

    private fun openEncrypted(): SharedPreferences {
        val masterKey = MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return EncryptedSharedPreferences.create(
            appContext,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    companion object {
        private const val TAG = "VPN_TEST"
        private const val PREFS_NAME = "vpn_prefs"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_RESTORE_CODE = "restore_code"

        /**
         * Volatile lets a thread that reads instance outside the lock see a fully built object.
         */
        @Volatile
        private var instance: DeviceIdManager? = null

        fun get(context: Context): DeviceIdManager =
            instance ?: synchronized(this) {
                // The second null check inside the lock keeps two racing threads from creating
                // separate instances.
                instance ?: DeviceIdManager(context.applicationContext).also { instance = it }
            }
    }
}

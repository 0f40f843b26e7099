/*
 * Asks the user for a restore code in a dialog, sends it with this device's id to the backend and,
 * when the backend answers with a device id, stores that id as the device's own and calls
 * onRestored. showDialog is the entry point, and claim runs in the activity's lifecycle scope, so
 * the request is dropped if the activity is destroyed. Every outcome ends in a toast.
 */
package com.example.konturvpn.ui

import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.konturvpn.R
import com.example.konturvpn.data.local.DeviceIdManager
import com.example.konturvpn.data.remote.ApiClient
import com.example.konturvpn.data.remote.ClaimRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Восстановление подписки по коду: диалог с полем для кода, затем claim на сервере.
 */
object RestoreHelper {

    fun showDialog(activity: AppCompatActivity, onRestored: () -> Unit) {
        // The field has no id, so the tests find it as the dialog's only EditText.
        val input = EditText(activity).apply { hint = activity.getString(R.string.restore_hint) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.restore_title)
            .setMessage(R.string.restore_message)
            .setView(input)
            .setPositiveButton(R.string.restore_action) { _, _ ->
                val code = input.text.toString().trim()
                // A blank code sends nothing.
                if (code.isNotEmpty()) claim(activity, code, onRestored)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun claim(activity: AppCompatActivity, code: String, onRestored: () -> Unit) {
        activity.lifecycleScope.launch {
            try {
                val manager = DeviceIdManager.get(activity)
                // Reading or creating the id runs on the IO dispatcher. The rest of the coroutine
                // stays on the main thread, where the toasts are shown.
                val deviceId = withContext(Dispatchers.IO) { manager.getOrCreateDeviceId() }
                val response = ApiClient.apiService.claimSubscription(ClaimRequest(code, deviceId))
                val restoredId = response.body()?.deviceId
                when {
                    // Success needs both a 2xx status and a non-blank deviceId in the body. A 2xx
                    // answer without an id falls through to the generic error toast, and a 404
                    // gets the not-found message.
                    response.isSuccessful && !restoredId.isNullOrBlank() -> {
                        withContext(Dispatchers.IO) { manager.setDeviceId(restoredId) }
                        Toast.makeText(activity, R.string.restore_ok, Toast.LENGTH_LONG).show()
                        onRestored()
                    }
                    response.code() == 404 ->
                        Toast.makeText(activity, R.string.restore_not_found, Toast.LENGTH_LONG).show()
                    else ->
                        Toast.makeText(activity, R.string.restore_error, Toast.LENGTH_LONG).show()
                }
            } catch (_: Exception) {
                // Any thrown exception, such as a refused connection, ends here, and the stored id
                // is left as it was.
                Toast.makeText(activity, R.string.error_network, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

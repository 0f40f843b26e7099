/*
 * Builds the settings screen. onCreate looks up each view once, shows the device ID, restore code
 * and app version, and attaches handlers that copy text, open links, toggle collapsible cards,
 * redeem a promo code, check for updates and switch the app language. Network calls run in
 * lifecycleScope coroutines through ApiClient.apiService, and their results are reported through
 * toasts or dialogs. tvCurrentLanguage must be bound before updateLanguageLabel runs. After a
 * restore, the activity is recreated so the stored values are read again.
 */
package com.example.konturvpn.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.lifecycleScope
import com.example.konturvpn.R
import com.example.konturvpn.data.local.DeviceIdManager
import com.example.konturvpn.data.remote.ApiClient
import com.example.konturvpn.data.remote.PromoRequest
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate just before updateLanguageLabel first reads it; touching it earlier
     * throws because it is lateinit.
     */
    private lateinit var tvCurrentLanguage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // device id
        val deviceId = DeviceIdManager.get(this).getOrCreateDeviceId()
        // The copy handler below captures this same deviceId value, so the clipboard receives
        // exactly the text shown here.
        findViewById<TextView>(R.id.tvDeviceId).text = deviceId

        val btnCopyId = findViewById<MaterialButton>(R.id.btnCopyId)
        addPressAnimation(btnCopyId)

        btnCopyId.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("Device ID", deviceId))
            Toast.makeText(this, R.string.msg_device_id_copied, Toast.LENGTH_SHORT).show()
        }

        // restore code
        val code = DeviceIdManager.get(this).getRestoreCode()

        // The code is read only once, here; when it is null, both this label and the copy button
        // below fall back to the restore_code_unknown text.
        findViewById<TextView>(R.id.tvRestoreCode).text =
            code ?: getString(R.string.restore_code_unknown)

        val btnCopyCode = findViewById<MaterialButton>(R.id.btnCopyCode)
        addPressAnimation(btnCopyCode)

        btnCopyCode.setOnClickListener {

            if (code == null) {
                Toast.makeText(this, R.string.restore_code_unknown, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("Restore code", code))

            Toast.makeText(this, R.string.msg_restore_code_copied, Toast.LENGTH_SHORT).show()
        }

        val btnRestore = findViewById<MaterialButton>(R.id.btnRestoreNow)
        addPressAnimation(btnRestore)

        btnRestore.setOnClickListener {
            // The callback given to the dialog calls recreate(), so onCreate runs again and
            // re-reads the device ID and restore code from DeviceIdManager.
            RestoreHelper.showDialog(this) {
                recreate()
            }
        }

        // collapsible cards
        setupCollapsible(R.id.headerProfile, R.id.contentProfile, R.id.chevronProfile)
        setupCollapsible(R.id.headerRestore, R.id.contentRestore, R.id.chevronRestore)
        setupCollapsible(R.id.headerPromo, R.id.contentPromo, R.id.chevronPromo)

        // promo activation
        val etPromo = findViewById<EditText>(R.id.etPromo)
        val btnActivatePromo = findViewById<MaterialButton>(R.id.btnActivatePromo)
        addPressAnimation(btnActivatePromo)
        // The text is read when the button is clicked, not when the screen is set up, so whatever
        // the user has typed is used.
        btnActivatePromo.setOnClickListener { redeemPromo(etPromo) }

        // telegram
        val cardTelegram = findViewById<View>(R.id.cardTelegram)
        addPressAnimation(cardTelegram)
        cardTelegram.setOnClickListener { openUrl("https://t.me/example_channel") }

        // update check
        val btnCheckUpdate = findViewById<MaterialButton>(R.id.btnCheckUpdate)
        addPressAnimation(btnCheckUpdate)
        btnCheckUpdate.setOnClickListener { checkForUpdates() }

        // language switcher
        tvCurrentLanguage = findViewById(R.id.tvCurrentLanguage)
        updateLanguageLabel()
        val cardLanguage = findViewById<View>(R.id.cardLanguage)
        addPressAnimation(cardLanguage)
        cardLanguage.setOnClickListener { showLanguageDialog() }

        // info section
        val cardPrivacy = findViewById<View>(R.id.cardPrivacy)
        val cardTerms = findViewById<View>(R.id.cardTerms)
        // Any failure to read the package info leaves versionName null, and the label then shows
        // "?" in place of the version.
        val versionName = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (_: Exception) { null }
        findViewById<TextView>(R.id.tvAppVersion).text =
            getString(R.string.app_version, versionName ?: "?")
        addPressAnimation(cardPrivacy)
        addPressAnimation(cardTerms)
        cardPrivacy.setOnClickListener { openUrl("https://vpn-app.example/privacy.html") }
        cardTerms.setOnClickListener { openUrl("https://vpn-app.example/terms.html") }
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun addPressAnimation(view: View) {
        // Returning false from the touch listener leaves the event unconsumed, so the view's click
        // listener still fires after the scale animation.
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.animate()
                        .scaleX(0.95f)
                        .scaleY(0.95f)
                        .setDuration(100)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    v.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100)
                }
            }
            false
        }
    }

    private fun checkForUpdates() {
        lifecycleScope.launch {
            try {
                // A response with no body gives a null config, which falls into the "latest"
                // branch rather than the error toast.
                val config = ApiClient.apiService.getAppConfig().body()
                val currentVersionCode = packageManager
                    .getPackageInfo(packageName, 0).longVersionCode
                    .toInt()

                // For example, with latestVersionCode 12 and an installed code of 11, the download
                // dialog appears; an equal or lower server value shows the up-to-date toast.
                if (config != null && config.latestVersionCode > currentVersionCode) {
                    AlertDialog.Builder(this@SettingsActivity)
                        .setTitle(R.string.update_label)
                        .setMessage(getString(R.string.update_available, config.latestVersionName))
                        .setPositiveButton(R.string.update_download) { _, _ -> openUrl(config.apkUrl) }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                } else {
                    Toast.makeText(this@SettingsActivity, R.string.update_latest, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Reached when the request throws, for example with no network. HTTP error
                // statuses do not reach this branch.
                Toast.makeText(this@SettingsActivity, R.string.update_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupCollapsible(headerId: Int, contentId: Int, chevronId: Int) {
        val content = findViewById<View>(contentId)
        val chevron = findViewById<TextView>(chevronId)
        findViewById<View>(headerId).setOnClickListener {
            // Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so the next
            // tap expands the card and turns the chevron to 90 degrees.
            val expanding = content.visibility != View.VISIBLE
            content.visibility = if (expanding) View.VISIBLE else View.GONE
            chevron.animate().rotation(if (expanding) 90f else 0f).setDuration(150).start()
        }
    }

    private fun redeemPromo(input: EditText) {
        // Only letters and digits are counted, and other characters are not stripped before
        // sending, so "AB-CD-1234" passes the check and is sent with its dashes.
        val code = input.text.toString().trim()
        // a valid promo code has exactly 8 letters or digits
        if (code.count { it.isLetterOrDigit() } != 8) {
            Toast.makeText(this, R.string.promo_invalid, Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            try {
                // The ID lookup runs on the IO dispatcher, while the request and the toasts stay
                // on the coroutine's main-thread context.
                val deviceId = withContext(Dispatchers.IO) {
                    DeviceIdManager.get(this@SettingsActivity).getOrCreateDeviceId()
                }
                val response = ApiClient.apiService.redeemPromo(PromoRequest(deviceId, code))
                when {
                    response.isSuccessful -> {
                        // A successful response with no body reports 0 days. The input is cleared
                        // only on success, so after a failure the user can edit the code and
                        // retry.
                        val days = response.body()?.days ?: 0
                        input.setText("")
                        Toast.makeText(this@SettingsActivity, getString(R.string.promo_ok, days), Toast.LENGTH_LONG).show()
                    }
                    // 404 and 409 each get their own message. Every other non-success status
                    // shares the generic promo_error toast.
                    response.code() == 404 -> {
                        Toast.makeText(this@SettingsActivity, R.string.promo_not_found, Toast.LENGTH_LONG).show()
                    }
                    response.code() == 409 -> {
                        Toast.makeText(this@SettingsActivity, R.string.promo_used, Toast.LENGTH_LONG).show()
                    }
                    else -> {
                        Toast.makeText(this@SettingsActivity, R.string.promo_error, Toast.LENGTH_LONG).show()
                    }
                }
            } catch (_: Exception) {
                Toast.makeText(this@SettingsActivity, R.string.error_network, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showLanguageDialog() {
        val options = arrayOf(
            getString(R.string.lang_system),
            getString(R.string.lang_russian),
            getString(R.string.lang_english)
        )
        val currentLocale = AppCompatDelegate.getApplicationLocales()
        // The prefix match treats a tag like "ru-RU" as Russian (index 1). An empty list, or any
        // other language, selects the system option (index 0).
        val currentIndex = when {
            currentLocale.isEmpty() -> 0
            currentLocale.toLanguageTags().startsWith("ru") -> 1
            currentLocale.toLanguageTags().startsWith("en") -> 2
            else -> 0
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.settings_choose_language)
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                val locale = when (which) {
                    // These indexes must match the order of the options array: 0 is system, 1 is
                    // Russian, 2 is English.
                    1 -> "ru"
                    2 -> "en"
                    else -> ""
                }
                setLocale(locale)
                dialog.dismiss()
            }
            .show()
    }

    private fun setLocale(languageCode: String) {
        // An empty code maps to the empty locale list, which tells AppCompat to follow the system
        // language instead of an app-specific one.
        val locales = if (languageCode.isEmpty()) {
            LocaleListCompat.getEmptyLocaleList()
        } else {
            LocaleListCompat.forLanguageTags(languageCode)
        }
        AppCompatDelegate.setApplicationLocales(locales)
    }

    private fun updateLanguageLabel() {
        val locale = AppCompatDelegate.getApplicationLocales()
        // The same mapping as in showLanguageDialog; it runs only from onCreate, so the label
        // reflects a new choice once the activity is created again.
        tvCurrentLanguage.text = when {
            locale.isEmpty() -> getString(R.string.lang_system)
            locale.toLanguageTags().startsWith("ru") -> getString(R.string.lang_russian)
            locale.toLanguageTags().startsWith("en") -> getString(R.string.lang_english)
            else -> getString(R.string.lang_system)
        }
    }
}

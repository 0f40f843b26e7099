/*
 * Exercises SettingsActivity and the restore dialog against the BackendStub server. Tests click
 * views and check what ends up in toasts, the clipboard, dialogs, started intents and
 * DeviceIdManager. Dialogs are reached through ShadowDialog's latest dialog and searched by view
 * type, and network results are awaited by polling with waitFor. Some tests call launchMain first
 * so the device is registered before settings opens.
 */
package com.example.konturvpn

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.children
import com.example.konturvpn.data.local.DeviceIdManager
import com.example.konturvpn.ui.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.BackendStub
import java.util.UUID

class SettingsTest : AppTest() {

    private fun openSettings(): ActivityController<SettingsActivity> =
        Robolectric.buildActivity(SettingsActivity::class.java).setup()

    private fun SettingsActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Text of the clipboard's first item, or null when nothing has been copied.
     */
    private fun clipboard() = (app.getSystemService(ClipboardManager::class.java)).primaryClip?.getItemAt(0)?.text?.toString()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * A depth-first search that returns the first view of the given type, this view included.
     */
    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> children.firstNotNullOfOrNull { it.find(type) }
        else -> null
    }

    /** Types [code] into the restore dialog and confirms it. */
    private fun restoreWith(code: String) {
        // The restore dialog's input has no id, so it is found as the first EditText in the
        // dialog's window.
        dialog().window!!.decorView.find(EditText::class.java)!!.setText(code)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun deviceIdAndRestoreCodeAreShownAndCopied() {
        val settings = openSettings().get()
        val id = settings.text(R.id.tvDeviceId)
        assertEquals(DeviceIdManager.get(app).getDeviceId(), id)
        settings.click(R.id.btnCopyId)
        assertEquals(id, clipboard())
        assertEquals(string(R.string.msg_device_id_copied), toast())
        // Before the app has registered, no restore code is known. The code field says so, copying
        // only shows that message, and the clipboard still holds the id.
        assertEquals(string(R.string.restore_code_unknown), settings.text(R.id.tvRestoreCode))
        settings.click(R.id.btnCopyCode)
        assertEquals(string(R.string.restore_code_unknown), toast())
        assertEquals(id, clipboard())

        // launchMain registers the device, so a settings screen opened afterwards shows the
        // backend's code and copies it.
        launchMain()
        val code = backend.devices.getValue(id).restoreCode
        val again = openSettings().get()
        assertEquals(code, again.text(R.id.tvRestoreCode))
        again.click(R.id.btnCopyCode)
        assertEquals(code, clipboard())
        assertEquals(string(R.string.msg_restore_code_copied), toast())
    }

    @Test
    fun promoCodes() {
        launchMain()
        val device = backend.devices.getValue(deviceId())
        val settings = openSettings().get()
        val input = settings.findViewById<EditText>(R.id.etPromo)
        fun redeem(code: String, expected: String) {
            input.setText(code)
            settings.click(R.id.btnActivatePromo)
            waitFor(expected) { toast() == expected }
        }
        // A malformed code, an unknown one, a valid 7-day gift, the same gift again and a request
        // with the backend down each end in their own toast.
        redeem("ABC-12", string(R.string.promo_invalid))
        redeem("NOSUCH01", string(R.string.promo_not_found))
        backend.addPromoCode("GIFT2024", 7)
        val before = device.expiresAt
        redeem("GIFT2024", string(R.string.promo_ok, 7))
        // A redeemed code clears the input and extends the expiry by at least 7 × 86 400 000 ms,
        // which is seven days.
        assertEquals("", input.text.toString())
        assertTrue(device.expiresAt >= before + 7 * 86_400_000L)
        redeem("GIFT2024", string(R.string.promo_used))
        backend.stop()
        redeem("GIFT2025", string(R.string.error_network))
    }

    @Test
    fun updateCheck() {
        // Version code 22 is offered as an update, while 21, set further down, is reported as
        // current.
        backend.latestVersionCode = 22
        backend.latestVersionName = "1.21"
        val settings = openSettings().get()
        settings.click(R.id.btnCheckUpdate)
        waitFor("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(string(R.string.update_available, "1.21"), dialog().findViewById<TextView>(android.R.id.message)!!.text)
        // Confirming the update opens the APK address the backend gave.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(backend.apkUrl, nextUrl())

        backend.latestVersionCode = 21
        settings.click(R.id.btnCheckUpdate)
        waitFor("latest") { toast() == string(R.string.update_latest) }
        backend.stop()
        settings.click(R.id.btnCheckUpdate)
        waitFor("error") { toast() == string(R.string.update_error) }
    }

    @Test
    fun languageSwitch() {
        var settings = openSettings()
        assertEquals(string(R.string.lang_system), settings.get().text(R.id.tvCurrentLanguage))
        fun choose(index: Int) {
            settings.get().click(R.id.cardLanguage)
            // Each choice recreates the activity so the new locale takes effect. Item 0 is the
            // system language, 1 is Russian and 2 is English, and choosing 0 clears the app
            // locales.
            dialog().listView.let { it.performItemClick(it.getChildAt(index), index, index.toLong()) }
            settings = settings.recreate()
        }
        choose(2)
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals(string(R.string.lang_english), settings.get().text(R.id.tvCurrentLanguage))
        choose(1)
        assertEquals(string(R.string.lang_russian), settings.get().text(R.id.tvCurrentLanguage))
        choose(0)
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty)
    }

    @Test
    fun cardsLinksAndVersion() {
        val settings = openSettings().get()
        val content = settings.findViewById<View>(R.id.contentPromo)
        // The promo section starts collapsed, and its header toggles it open and shut.
        assertEquals(View.GONE, content.visibility)
        settings.click(R.id.headerPromo)
        assertEquals(View.VISIBLE, content.visibility)
        settings.click(R.id.headerPromo)
        assertEquals(View.GONE, content.visibility)

        settings.click(R.id.cardTelegram)
        assertEquals("https://t.me/example_channel", nextUrl())
        settings.click(R.id.cardPrivacy)
        assertEquals("https://vpn-app.example/privacy.html", nextUrl())
        settings.click(R.id.cardTerms)
        assertEquals("https://vpn-app.example/terms.html", nextUrl())
        // The version line shows the app's version name, 1.20.
        assertEquals(string(R.string.app_version, "1.20"), settings.text(R.id.tvAppVersion))
    }

    @Test
    fun restoreByCodeFromSettings() {
        // A device with code ABCD2345 and no restore key exists on the backend before settings
        // opens.
        backend.devices["paid-device"] = BackendStub.Device("paid-device", null, "ABCD2345", UUID.randomUUID().toString(), 0)
        val controller = openSettings()
        val before = controller.get().text(R.id.tvDeviceId)
        controller.get().click(R.id.btnRestoreNow)
        restoreWith("WRONG123")
        waitFor("not found") { toast() == string(R.string.restore_not_found) }
        // An unknown code gets a 404 and the not-found toast, and the stored id stays as it was.
        assertEquals(before, DeviceIdManager.get(app).getDeviceId())

        controller.get().click(R.id.btnRestoreNow)
        restoreWith("ABCD2345")
        waitFor("restored") { toast() == string(R.string.restore_ok) }
        // The right code replaces the stored id, and after idle the settings screen shows the new
        // id too.
        assertEquals("paid-device", DeviceIdManager.get(app).getDeviceId())
        idle()
        assertEquals("paid-device", controller.get().text(R.id.tvDeviceId))
    }

    @Test
    fun restoreByCodeFromThePaywall() {
        backend.devices["paid-device"] = BackendStub.Device("paid-device", null, "ABCD2345", UUID.randomUUID().toString(), 0)
        // The target device is paid, so after the restore the main screen's refresh finds days
        // left.
        pay("paid-device")
        val main = launchMain().get()
        main.findViewById<View>(R.id.btnToggleVpn).performClick()
        main.findViewById<View>(R.id.btnRestorePaywall).performClick()
        restoreWith("ABCD2345")
        // A successful restore closes the paywall, and no VPN service is started along the way.
        waitFor("restored") { main.findViewById<View>(R.id.cardPaywall).visibility == View.GONE }
        assertEquals("paid-device", deviceId())
        waitFor("refresh") { main.text(R.id.tvDaysLeft) != string(R.string.subscription_expired) }
        assertFalse(main.text(R.id.tvDaysLeft).isEmpty())
        assertNull(shadowOf(app).nextStartedService)
    }
}

/*
 * The application class Robolectric starts for the tests and the README's start, named in
 * robolectric.properties. It sets up what a device has and Robolectric lacks: the Keystore
 * (AndroidKeyStoreStub).
 */
package stubs

import android.app.Application

class HostApplication : Application() {
    override fun onCreate() {
        AndroidKeyStoreStub.install()
        super.onCreate()
    }
}

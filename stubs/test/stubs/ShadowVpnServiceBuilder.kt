/*
 * STAND-IN for the device's TUN device, which Robolectric cannot create: a Robolectric shadow of
 * VpnService.Builder, registered in robolectric.properties for the tests and the README's start.
 * It takes the interface's numeric addresses, routes and DNS servers (Android's own parser is not
 * on the JVM), addDisallowedApplication checks that the package is installed, as Android does, and
 * establish() hands out a file in place of the TUN interface and records the tunnel it built.
 */
package stubs

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import java.net.InetAddress
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {

    /** A tunnel that establish() built. */
    data class Tunnel(
        val session: String?,
        val addresses: List<String>,
        val disallowedApplications: List<String>,
        val fd: ParcelFileDescriptor
    )

    @RealObject
    private lateinit var builder: VpnService.Builder

    private var session: String? = null
    private val addresses = mutableListOf<String>()
    private val disallowed = mutableListOf<String>()

    /** A numeric address, as VpnService.Builder takes it; a host name is refused. */
    private fun numeric(address: String): InetAddress {
        require(address.isNotEmpty() && (address.contains(':') || address.all { it.isDigit() || it == '.' })) {
            "Not a numeric address: $address"
        }
        return InetAddress.getByName(address)
    }

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder {
        addresses += "${numeric(address).hostAddress}/$prefixLength"
        return builder
    }

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder {
        numeric(address)
        return builder
    }

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder {
        numeric(address)
        return builder
    }

    @Implementation
    fun setSession(session: String): VpnService.Builder {
        this.session = session
        return builder
    }

    @Implementation
    fun addDisallowedApplication(packageName: String): VpnService.Builder {
        // Throws NameNotFoundException for a package that is not installed.
        RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(packageName, 0)
        disallowed += packageName
        return builder
    }

    @Implementation
    fun establish(): ParcelFileDescriptor {
        val file = File.createTempFile("tun", null).apply { deleteOnExit() }
        val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)
        tunnels += Tunnel(session, addresses.toList(), disallowed.toList(), fd)
        return fd
    }

    companion object {
        /** Every tunnel established in this process, the newest last. */
        val tunnels = mutableListOf<Tunnel>()
    }
}

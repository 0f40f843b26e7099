/*
 * STAND-IN for the proxy core (an Xray core, native code), which no registry here serves.
 * It keeps only what MyVpnService calls: start with the VLESS link and the TUN interface's
 * descriptor, and stop. It checks the link and the descriptor as the core would before it
 * connects, and keeps the session it was started with; it moves no packets.
 */
package xray

import java.net.URI
import java.util.UUID

object XrayCore {

    /** The parsed VLESS link of the running session. */
    data class Session(val userId: UUID, val host: String, val port: Int, val tunFd: Int)

    @Volatile
    var session: Session? = null
        private set

    /** Throws IllegalArgumentException for a link that is not vless://UUID@HOST:PORT or a bad fd. */
    fun start(vlessLink: String, tunFd: Int) {
        require(tunFd >= 0) { "Invalid TUN descriptor $tunFd" }
        val uri = URI(vlessLink)
        require(uri.scheme == "vless") { "Not a VLESS link" }
        val host = requireNotNull(uri.host) { "VLESS link without host" }
        require(uri.port in 1..65535) { "VLESS link without port" }
        val userId = UUID.fromString(requireNotNull(uri.userInfo) { "VLESS link without user id" })
        session = Session(userId, host, uri.port, tunFd)
    }

    fun stop() {
        session = null
    }
}

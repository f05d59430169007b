// Stand-in for the app's download hosts (updates.example, toolbox.example, library.example), which can't be had here:
// a static HTTPS file server on 127.0.0.1:443 that serves the files under stubs/www by their path, whatever the host,
// and answers 404 for a missing one. stubs/hosts points those names at this machine and stubs/trust.p12 trusts its
// key (stubs/stub.p12); the pom hands both to the tests' JVM, so no URL in the app changes.
package stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Loads stubs/stub.p12 into a TLS context and binds one handler that canonicalizes each request
 * path, answering 404 unless it names a file whose path begins with the root's canonical path;
 * stop frees the port so start can bind again.
 */
object StubServer {
    private val password = "changeit".toCharArray()
    private var server: HttpsServer? = null

    /** Serves [root] until [stop]; a second call while running changes nothing. */
    @Synchronized
    fun start(root: File = File("stubs/www")) {
        if (server != null) return
        val keys = KeyStore.getInstance("PKCS12").apply { File("stubs/stub.p12").inputStream().use { load(it, password) } }
        val ssl = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance("PKIX").apply { init(keys, password) }.keyManagers, null, null)
        }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { exchange ->
                val file = File(root, exchange.requestURI.path.trimStart('/')).canonicalFile
                val found = file.isFile && file.path.startsWith(root.canonicalPath)
                exchange.use {
                    if (found) {
                        it.sendResponseHeaders(200, file.length())
                        it.responseBody.use { body -> file.inputStream().use { input -> input.copyTo(body) } }
                    } else {
                        it.sendResponseHeaders(404, -1)
                    }
                }
            }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }
}

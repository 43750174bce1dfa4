package com.ixlanix.cameradraw

import android.os.Looper
import android.provider.Settings
import com.cloudinary.android.MediaManager
import com.ixlanix.cameradraw.stubs.StubServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against the App of the manifest, with every base URL pointed at a fresh stand-in
 * server on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: StubServer
    private val scripted = mutableListOf<HttpServer>()

    @Before
    fun startServer() {
        server = StubServer()
        pointAt(server.apiUrl(), server.googleUrl(), server.imgurUrl())
        System.setProperty("cameradraw.imgur.client", "cameradraw-tests")
        // Every device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver,
                Settings.Secure.ANDROID_ID, "0123456789abcdef")
    }

    @After
    fun stopServer() {
        server.stop()
        scripted.forEach { it.stop(0) }
        // MediaManager is a static singleton that App.onCreate initialises once per app start.
        MediaManager::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    fun pointAt(api: String, google: String = api, imgur: String = api) {
        System.setProperty("cameradraw.api.url", api)
        System.setProperty("cameradraw.google.url", google)
        System.setProperty("cameradraw.imgur.url", imgur)
    }

    /**
     * A server of the test's own on this machine: each request gets the answer given for its path
     * and action (`path?action`, or `path`), as JSON with the status given; anything else a 404.
     * Returns its base URL.
     */
    fun script(vararg answers: Pair<String, Pair<Int, String>>): String {
        val scriptedServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        scriptedServer.createContext("/") { exchange ->
            val action = exchange.requestURI.query?.split("&")?.firstOrNull { it.startsWith("action=") }
            val key = exchange.requestURI.path + (action?.let { "?" + it.removePrefix("action=") } ?: "")
            val (status, body) = answers.toMap()[key] ?: (404 to "")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        scriptedServer.start()
        scripted += scriptedServer
        return "http://127.0.0.1:${scriptedServer.address.port}"
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper until the condition holds; background work posts its results there.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }
}

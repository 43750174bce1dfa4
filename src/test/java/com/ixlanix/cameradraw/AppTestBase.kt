package com.ixlanix.cameradraw

import android.os.Looper
import com.cloudinary.android.MediaManager
import com.ixlanix.cameradraw.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against the App of the manifest, with every base URL pointed at a fresh stand-in
 * server on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer()
        pointAt(server.apiUrl(), server.googleUrl(), server.imgurUrl())
        System.setProperty("cameradraw.imgur.client", "cameradraw-tests")
    }

    @After
    fun stopServer() {
        server.stop()
        // MediaManager is a static singleton that App.onCreate initialises once per app start.
        MediaManager::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    fun pointAt(api: String, google: String = api, imgur: String = api) {
        System.setProperty("cameradraw.api.url", api)
        System.setProperty("cameradraw.google.url", google)
        System.setProperty("cameradraw.imgur.url", imgur)
    }

    /**
     * Runs the main looper until the condition holds; background work posts its results there.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }
}

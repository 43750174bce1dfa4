/*
 * Starts the app under Robolectric and checks what App sets up: its settings and presenter
 * component exist, and MediaManager allows 4 concurrent uploads.
 */
package com.ixlanix.cameradraw

import com.cloudinary.android.MediaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class AppTest : AppTestBase() {

    @Test
    fun startBuildsTheGraphAndInitialisesUploads() {
        val app = RuntimeEnvironment.getApplication() as App
        assertNotNull(app.settings)
        assertNotNull(app.presenterComponent)
        assertEquals(4, MediaManager.get().globalUploadPolicy.maxConcurrentRequests)
    }
}

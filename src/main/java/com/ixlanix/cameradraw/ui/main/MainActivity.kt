/*
 * Start screen that opens the settings or camera screen from two cards and can show a welcome
 * dialog. Its presenter has no behaviour of its own and comes from Dagger through a lazy provider.
 */
package com.ixlanix.cameradraw.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import com.ixlanix.cameradraw.R
import com.ixlanix.cameradraw.ui.base.BaseActivity
import com.ixlanix.cameradraw.ui.camera.CameraActivity
import com.ixlanix.cameradraw.ui.settings.SettingsActivity
import dagger.Lazy
import javax.inject.Inject

class MainActivity : BaseActivity<MainView, MainPresenter>(), MainView {

    /**
     * Only dependencyInject fills this in, and createPresenter reads it, so injection must run
     * first or the lateinit access throws.
     */
    @Inject
    lateinit var presenterProvider: Lazy<MainPresenter>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<CardView>(R.id.buttonSettings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        findViewById<CardView>(R.id.buttonCamera).setOnClickListener {
            startActivity(Intent(this, CameraActivity::class.java))
        }

        // The dialog appears only when the launching intent sets this extra to true; a missing
        // extra counts as false.
        val showStartupMessage = intent.getBooleanExtra("show_startup_message", false)
        if (showStartupMessage) {
            // It cannot be cancelled, so only the OK button closes it, and that button's null
            // listener just dismisses.
            AlertDialog.Builder(this)
                    .setTitle(R.string.wellcome)
                    .setMessage(R.string.demo_activated)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show()
        }
    }


    override fun createPresenter(): MainPresenter = presenterProvider.get()

    override fun getMvpView(): MainView = this

    override fun dependencyInject() {
        app.presenterComponent.inject(this)
    }

}

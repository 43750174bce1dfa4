/*
 * Settings screen where the user toggles location and arrow drawing and picks a flash mode. Each
 * change is stored through SettingsPresenter, which also pushes the stored values back into the
 * widgets. Switching location on asks for fine location permission if needed, then checks the
 * device location settings and offers the system resolution dialog when they fall short. Request
 * code 1 is used for both the permission request and the resolution.
 */
package com.ixlanix.cameradraw.ui.settings

import android.Manifest
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.widget.Button
import com.ixlanix.cameradraw.R
import com.ixlanix.cameradraw.ui.base.BaseActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import dagger.Lazy
import javax.inject.Inject

class SettingsActivity : BaseActivity<SettingsView, SettingsPresenter>(), SettingsView {

    @Inject
    lateinit var presenterProvider: Lazy<SettingsPresenter>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        setTitle(R.string.settings)
        // This runs before the listeners below are attached, so loading the switches from stored
        // values neither writes them back nor starts the location check.
        presenter.onCreate()

        // Every toggle is stored, but only switching on starts the permission and settings check;
        // switching off just saves false.
        findViewById<SwitchCompat>(R.id.locationSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.setLocationState(isChecked)

            if (isChecked) {
                checkAndEnableLocation()
            }
        }

        findViewById<SwitchCompat>(R.id.arrowSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.setDrawArrowState(isChecked)
        }

        // The three buttons store one of the strings on, off or auto, and the presenter then
        // updates which button looks selected.
        findViewById<Button>(R.id.buttonFlashOn).setOnClickListener {
            presenter.setFlashMode("on")
        }

        findViewById<Button>(R.id.buttonFlashOff).setOnClickListener {
            presenter.setFlashMode("off")
        }

        findViewById<Button>(R.id.buttonFlashAuto).setOnClickListener {
            presenter.setFlashMode("auto")
        }
    }

    /**
     * If the permission is already granted it goes straight to checkSettings; otherwise the check
     * continues in onRequestPermissionsResult once the user answers.
     */
    private fun checkAndEnableLocation() {
        val hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (hasPermission) {
            checkSettings()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }
    }

    private fun checkSettings() {
        val locationRequest = LocationRequest.create()
        // 60000 ms is one minute between updates, at high accuracy; the request is only used to
        // test whether the device settings can meet it.
        locationRequest.interval = 60000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)

        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener {
            // all ok
        }

        // A resolvable failure opens the system dialog for changing settings; other failures and a
        // failed launch are ignored, and the switch stays on.
        task.addOnFailureListener { e ->
            when (e) {
                is ResolvableApiException -> try {
                    e.startResolutionForResult(this, 1)
                } catch (e: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1 -> {
                // Elvis binds tighter than ==, so an empty result array, as when the request is
                // cancelled, becomes -1 and counts as denied. Only the first entry is checked
                // because only one permission is requested.
                val isAllGranted = grantResults.firstOrNull() ?: -1 == PackageManager.PERMISSION_GRANTED
                if (isAllGranted) {
                    checkSettings()
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun setLocationState(isEnabled: Boolean) {
        findViewById<SwitchCompat>(R.id.locationSwitch).isChecked = isEnabled
    }

    override fun setDrawArrowState(isEnabled: Boolean) {
        findViewById<SwitchCompat>(R.id.arrowSwitch).isChecked = isEnabled
    }

    override fun setFlashlightMode(mode: String) {
        // Exactly one button is selected for on, off or auto; any other string leaves none
        // selected.
        findViewById<Button>(R.id.buttonFlashOn).isSelected = mode == "on"
        findViewById<Button>(R.id.buttonFlashOff).isSelected = mode == "off"
        findViewById<Button>(R.id.buttonFlashAuto).isSelected = mode == "auto"
    }

    override fun createPresenter(): SettingsPresenter = presenterProvider.get()

    override fun getMvpView(): SettingsView = this

    override fun dependencyInject() {
        app.presenterComponent.inject(this)
    }

}

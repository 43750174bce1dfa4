/*
 * Splash screen that runs the presenter's license check and turns each result into navigation to
 * MainActivity or a blocking key-entry dialog. The presenter comes lazily from Dagger:
 * dependencyInject fills presenterProvider, and createPresenter then builds the instance on its
 * first get(). Each navigation method calls finish, so Back from the main screen does not return
 * here.
 */
package com.ixlanix.cameradraw.ui.splash

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import com.ixlanix.cameradraw.R
import com.ixlanix.cameradraw.ui.base.BaseActivity
import com.ixlanix.cameradraw.ui.main.MainActivity
import com.ixlanix.cameradraw.util.Utils
import dagger.Lazy
import javax.inject.Inject

class SplashActivity :
    BaseActivity<SplashView, SplashPresenter>(), SplashView {

    @Inject
    lateinit var presenterProvider: Lazy<SplashPresenter>

    override fun createPresenter() = presenterProvider.get()

    override fun getMvpView(): SplashView = this

    override fun dependencyInject() {
        // Must run before createPresenter, because reading the lateinit presenterProvider before
        // it is set throws.
        app.presenterComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Runs after the layout is set; results arrive later through the SplashView callbacks on
        // the main thread.
        presenter.onStart()
    }

    override fun showStartupMessage() {
        val intent = Intent(this, MainActivity::class.java)
        // MainActivity gets a true boolean under this key here, while openMainScreen starts it
        // with no extra.
        intent.putExtra("show_startup_message", true)
        startActivity(intent)
        finish()
    }

    override fun openMainScreen() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun showLicenseKeyDialog(message:String?) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_pin_input, null, false)

        // A null or blank message leaves the layout's own text in the message view untouched.
        val messageString = message ?: ""

        if (!messageString.isBlank()){
            val textView: TextView = view.findViewById(R.id.message)
            textView.text = messageString
        }

        // Not cancelable and with only a positive button, so the dialog closes only when a key is
        // submitted; the presenter then reopens it or moves on.
        AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.activate) { _, _ ->
                    presenter.sendLicenseKey(
                            view.findViewById<EditText>(R.id.keyInput).text.toString(),
                            Utils.getDeviceId(this)
                    )
                }
                .show()
    }

    override fun showWrongKey() {
        showAlert(getString(R.string.wrong_code))
    }
}

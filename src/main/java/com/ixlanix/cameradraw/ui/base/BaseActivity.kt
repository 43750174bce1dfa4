/*
 * Base for the app's MVP activities: it exposes the App instance, runs subclass injection before
 * the superclass onCreate, and shows simple OK alerts, including the no-network error that
 * BaseMvpView requires.
 */
package com.ixlanix.cameradraw.ui.base

import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.ixlanix.cameradraw.App
import com.ixlanix.cameradraw.R
import uz.androdev.mvp.Presenter
import uz.androdev.mvp.activity.MvpActivity

abstract class BaseActivity<V : BaseMvpView, P : Presenter<V>> : MvpActivity<V, P>(), BaseMvpView {

    val app
        get() = application as App

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so injected fields are already set when the
        // base-class creation logic runs.
        dependencyInject()
        super.onCreate(savedInstanceState)
    }

    abstract fun dependencyInject()

    override fun showNoNetworkError() {
        val message = getString(R.string.alert_message_no_network)
        showAlert(message)
    }

    fun showAlert(message: String) {
        // Shows no dialog once the activity is finishing.
        if (isFinishing)
            return

        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show()
    }
}

/*
 * Builds a presenter in onCreate and attaches the subclass's view, then detaches it and lets the
 * presenter clean up in onDestroy.
 */
package uz.androdev.mvp.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import uz.androdev.mvp.MvpView
import uz.androdev.mvp.Presenter

abstract class MvpActivity<V : MvpView, P : Presenter<V>> : AppCompatActivity() {

    abstract fun getMvpView(): V

    abstract fun createPresenter(): P

    /**
     * Reading this before onCreate throws UninitializedPropertyAccessException.
     */
    protected lateinit var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.presenter = createPresenter()
        this.presenter.attachView(getMvpView())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs first, so view is already null during presenter cleanup.
        this.presenter.detachView()
        this.presenter.onDestroy()
    }
}

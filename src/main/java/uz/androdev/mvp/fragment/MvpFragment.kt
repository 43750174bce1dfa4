/*
 * Ties a presenter to the fragment's view: created and attached in onViewCreated, detached and
 * destroyed in onDestroyView.
 */
package uz.androdev.mvp.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import uz.androdev.mvp.MvpView
import uz.androdev.mvp.Presenter

abstract class MvpFragment<V : MvpView, P : Presenter<V>> : Fragment() {

    abstract fun getMvpView(): V

    abstract fun createPresenter(): P

    /**
     * Unset until onViewCreated; each view recreation replaces it with a new instance.
     */
    protected lateinit var presenter: P

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.presenter = createPresenter()
        this.presenter.attachView(getMvpView())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        presenter.onDestroy()
    }
}

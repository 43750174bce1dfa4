/*
 * Holds the attached view weakly; view reads null before attachView, after detachView, or once the
 * view is garbage collected.
 */
package uz.androdev.mvp

import java.lang.ref.WeakReference

open class Presenter<V : MvpView> {

    private var viewRef: WeakReference<V>? = null

    val view: V?
        get() = this.viewRef?.get()

    fun attachView(view: V) {
        this.viewRef = WeakReference(view)
    }

    fun detachView() {
        this.viewRef?.clear()
        this.viewRef = null
    }

    open fun onDestroy() {

    }

}

/*
 * View contract for the base MVP screens, adding a no-network error display.
 */
package com.ixlanix.cameradraw.ui.base

import uz.androdev.mvp.MvpView

interface BaseMvpView : MvpView {
    fun showNoNetworkError()
}

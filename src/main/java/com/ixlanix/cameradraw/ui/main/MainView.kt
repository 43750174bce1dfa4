/*
 * Marker view for the main screen; adds nothing to BaseMvpView.
 */
package com.ixlanix.cameradraw.ui.main

import com.ixlanix.cameradraw.ui.base.BaseMvpView

interface MainView : BaseMvpView

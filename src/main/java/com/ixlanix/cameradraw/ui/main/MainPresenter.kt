/*
 * Presenter for the main screen with no behaviour of its own.
 */
package com.ixlanix.cameradraw.ui.main

import uz.androdev.mvp.Presenter

class MainPresenter : Presenter<MainView>()

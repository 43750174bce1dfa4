package com.ixlanix.cameradraw.dagger

import javax.inject.Scope

/**
 * Scoping annotation for [PresenterComponent].
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PresenterScope

/*
 * Minimal presenter contract whose only operation releases the presenter's view.
 */
package com.dalvilio.cloudmobile.app.features.base

interface BasePresenter {

    fun onDetach()
}

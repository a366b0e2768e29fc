/*
 * Presenter contract that decides which earlier server-type choice to mark.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region

import com.dalvilio.cloudmobile.app.features.base.BasePresenter

interface ServerCreateRegionTypePresenter : BasePresenter {
    fun determineIfPreviouslySelectedImageIsVisible(isServerSelected: Boolean?)
}

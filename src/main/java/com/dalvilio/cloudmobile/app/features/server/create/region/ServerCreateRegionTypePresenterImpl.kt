/*
 * Turns a three-state flag into at most one view callback. It keeps its own reference to the view,
 * which it also passes to the base presenter.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region

import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl

class ServerCreateRegionTypePresenterImpl(serverCreateRegionTypeView: ServerCreateRegionTypeView?) :
        BasePresenterImpl(serverCreateRegionTypeView),
        ServerCreateRegionTypePresenter {

    private var mServerCreateRegionTypeView: ServerCreateRegionTypeView? = null

    init {
        mServerCreateRegionTypeView = serverCreateRegionTypeView
    }

    override fun determineIfPreviouslySelectedImageIsVisible(isServerSelected: Boolean?) {
        // Only an exact true or false triggers a callback, and null does nothing. The calls are
        // skipped if the view reference is null.
        if (isServerSelected == true) mServerCreateRegionTypeView?.onVirtualServerWasPreviouslySelected()
        else if (isServerSelected == false) mServerCreateRegionTypeView?.onMetalServerWasPreviouslySelected()
    }

}

/*
 * Presenter contract for the boot source screen; it adds nothing to BasePresenter.
 */
package com.dalvilio.cloudmobile.app.features.server.create.flavor

import com.dalvilio.cloudmobile.app.features.base.BasePresenter

interface ServerCreateFlavorBootsourcePresenter : BasePresenter {

}

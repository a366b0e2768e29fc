/*
 * Declares the presenter contract for region selection, adding one row-click action to
 * BasePresenter.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region

import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.app.features.base.BasePresenter

interface ServerCreateRegionPresenter : BasePresenter {

  // Actions
  fun onClickRegionRowItem(region: Constants.Region)
}

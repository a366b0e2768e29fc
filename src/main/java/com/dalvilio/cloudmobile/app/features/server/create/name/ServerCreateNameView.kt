/*
 * These are the view calls the name presenter uses to switch the Continue button according to each
 * validation result.
 */
package com.dalvilio.cloudmobile.app.features.server.create.name

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

interface ServerCreateNameView : BaseMvpView {
    fun enableCreateNameContinueButton()
    fun disableCreateNameContinueButton()
}

/*
 * Contract for the PIN-change presenter: check a candidate PIN against the rules, and submit one.
 */
package com.dalvilio.cloudmobile.app.features.support.activities

import com.dalvilio.cloudmobile.app.features.base.BasePresenter

interface PhonePinConfigPresenter : BasePresenter {

    fun doUpdatePin(pin : String)
    fun isPinValid(pin: String):Boolean

}

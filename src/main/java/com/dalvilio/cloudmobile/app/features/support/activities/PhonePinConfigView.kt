/*
 * Callbacks the PIN presenter drives: the submit outcome, pass or fail for each of three rule
 * indicators, and a requirements-not-met toast.
 */
package com.dalvilio.cloudmobile.app.features.support.activities

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

interface PhonePinConfigView : BaseMvpView {

    fun onPhonePinChangeSuccess();
    fun onPhonePinChangeFailure();

    fun onRule1Match()
    fun onRule2Match()
    fun onRule3Match()

    fun onRule1NotMatch()
    fun onRule2NotMatch()
    fun onRule3NotMatch()

    fun showRequirementsNotMetToast()

}

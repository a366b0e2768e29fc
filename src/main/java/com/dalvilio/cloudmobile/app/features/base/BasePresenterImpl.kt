/*
 * Keeps the view in mView and nulls it in onDetach, so later uses must handle null.
 */
package com.dalvilio.cloudmobile.app.features.base

abstract class BasePresenterImpl(@JvmField var mView: BaseMvpView?) : BasePresenter {

    override fun onDetach() {
        mView = null
    }
}

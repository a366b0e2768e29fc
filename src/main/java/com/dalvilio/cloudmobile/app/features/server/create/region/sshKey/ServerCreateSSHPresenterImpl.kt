/*
 * Loads SSH key names for the server's region through the repository and passes the result to the
 * view, with a progress dialog shown while the request runs. The view reference is nullable, so
 * after onDetach every callback is silently dropped.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region.sshKey

import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepository
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.server.CloudServer

import java.util.ArrayList

class ServerCreateSSHPresenterImpl(
    private var mServerCreateSSHListView: ServerCreateSSHListView?,
    private var cloudServer: CloudServer.Server?,
    private val mServerRepositoryImpl: ServerRepositoryImpl
) : BasePresenterImpl(mServerCreateSSHListView), ServerCreateSSHPresenter {

    override fun getSSHKeyList() {
        mServerCreateSSHListView?.showProgressDialog()
        // A missing server or region throws NullPointerException here, after the progress dialog
        // is already shown.
        mServerRepositoryImpl.getSSHKeyPairList(cloudServer?.region
                ?: throw NullPointerException(), object : ServerRepository.GetSSHKeyPairList {
            override fun onFailure() {
                // On each path the dialog is hidden before the result is shown.
                mServerCreateSSHListView?.hideProgressDialog()
                mServerCreateSSHListView?.showNoSSHKeyError()
            }

            override fun onSuccess(sshKeyPairs: ArrayList<String>) {
                mServerCreateSSHListView?.hideProgressDialog()
                mServerCreateSSHListView?.showSSHKeyList(sshKeyPairs)
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        mServerCreateSSHListView = null
    }
}

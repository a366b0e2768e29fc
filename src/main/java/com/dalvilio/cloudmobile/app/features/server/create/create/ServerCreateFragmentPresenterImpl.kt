/*
 * Drives the create step's view. attemptCreateServer hands the server to the data manager and
 * reports the asynchronous result back to the view. shouldShowAdvancedOptions turns an OS type
 * code and a comma-separated option string into calls that reveal form sections. The view
 * reference is nullable, so each view call is skipped when it is null.
 */
package com.dalvilio.cloudmobile.app.features.server.create.create

import com.dalvilio.cloudmobile.app.data.datamanager.ServerDataManager
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.server.CloudServer

class ServerCreateFragmentPresenterImpl(var mServerCreateFragmentView: ServerCreateFragmentView?, private val mServerDataManager: ServerDataManager) : BasePresenterImpl(mServerCreateFragmentView), ServerCreateFragmentPresenter {


    override fun attemptCreateServer(mCloudServer: CloudServer.Server) {

        mServerCreateFragmentView?.showProgressDialog()

        // The progress dialog opened just above is closed in both callbacks before the outcome is
        // shown, so it does not stay open after the request finishes.
        mServerDataManager.createServer(mCloudServer, object : ServerRepository.AddServer {
            override fun onFailure(errorMessage: String?) {
                mServerCreateFragmentView?.hideProgressDialog()
                mServerCreateFragmentView?.showFailureMessage(errorMessage)
            }

            override fun onSuccess(regionVirtual: Boolean?, newServerAdminPass: String?, newServerId: String) {
                mServerCreateFragmentView?.hideProgressDialog()
                mServerCreateFragmentView?.successMessage(regionVirtual, newServerAdminPass, newServerId)
            }
        })
    }


    override fun shouldShowAdvancedOptions(osTypeCode: Int?, configOptions: String?) {

        // Code 2 on its own reveals the advanced area and the SSH section. The config string is
        // checked separately, so both blocks may run.
        if (osTypeCode != null && osTypeCode == 2) {
            mServerCreateFragmentView?.showAdvancedOptions()
            mServerCreateFragmentView?.showSSHSection()
        }

        if (configOptions != null && !configOptions.isBlank()) {
            mServerCreateFragmentView?.showAdvancedOptions()

            // Entries are compared whole. For example,
            // "monitoring_defaults,monitoring_agent_only,updates" shows the monitoring and
            // auto-update options but not backup.
            val configOptionsList = configOptions.split(",")

            // Both monitoring entries are required. showPatchingText can be called by more than
            // one block in the same pass.
            if (configOptionsList.contains("monitoring_defaults") && configOptionsList.contains("monitoring_agent_only")) {
                mServerCreateFragmentView?.showPatchingText()
                mServerCreateFragmentView?.showInstallMonitoringOption()
            }

            if (configOptionsList.contains("backup_defaults") && configOptionsList.contains("backup_agent_only")) {
                mServerCreateFragmentView?.showPatchingText()
                mServerCreateFragmentView?.showBackupDescText()
                mServerCreateFragmentView?.showAutoBackupOption()
            }

            if (configOptionsList.contains("updates")) {
                mServerCreateFragmentView?.showPatchingText()
                mServerCreateFragmentView?.showAutoUpdateOption()
            }
        }
    }
}

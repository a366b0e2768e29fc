/*
 * Callbacks through which the create-step presenter reports the creation outcome and reveals the
 * optional SSH, patching, monitoring, backup and update sections of the form.
 */
package com.dalvilio.cloudmobile.app.features.server.create.create

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

interface ServerCreateFragmentView : BaseMvpView {
    fun successMessage(regionVirtual: Boolean?, newServerAdminPass: String?, newServerId: String)
    fun showFailureMessage(errorMessage: String?)
    fun showSSHSection()
    fun showPatchingText()
    fun showInstallMonitoringOption()
    fun showBackupDescText()
    fun showAutoBackupOption()
    fun showAutoUpdateOption()
    fun showAdvancedOptions()
}

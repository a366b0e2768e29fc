/*
 * Presenter contract: one call that starts loading SSH keys.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region.sshKey

import com.dalvilio.cloudmobile.app.features.base.BasePresenter

interface ServerCreateSSHPresenter : BasePresenter {

    fun getSSHKeyList()

}

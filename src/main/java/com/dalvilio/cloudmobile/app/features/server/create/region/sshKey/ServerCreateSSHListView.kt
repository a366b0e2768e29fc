/*
 * Screen callbacks that receive loaded SSH key names or a key-loading failure from the presenter.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region.sshKey

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

import java.util.ArrayList

interface ServerCreateSSHListView : BaseMvpView {

    fun showSSHKeyList(sshKeyPairs: ArrayList<String>)

    fun showNoSSHKeyError()
}

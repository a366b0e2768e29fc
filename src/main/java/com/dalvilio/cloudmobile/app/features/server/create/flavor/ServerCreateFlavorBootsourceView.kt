/*
 * Callbacks the boot source presenter uses to show or hide the local disk row, its icon and the
 * bootable volume field.
 */
package com.dalvilio.cloudmobile.app.features.server.create.flavor

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

interface ServerCreateFlavorBootsourceView : BaseMvpView {
    fun displayLocalGBRow()
    fun hideLocalGBRow()
    fun setBootableVolumeAsSelected()
    fun displayBootsourceLocalIcon()
    fun hideBootsourceLocalIcon()
    fun displayBootableSourceAsVisible()
}

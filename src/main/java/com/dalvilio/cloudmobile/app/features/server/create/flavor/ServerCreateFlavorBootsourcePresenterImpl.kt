package com.dalvilio.cloudmobile.app.features.server.create.flavor

import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.server.CloudServer

/**
 * Every view call uses ?., so a null view makes them no-ops.
 */
class ServerCreateFlavorBootsourcePresenterImpl(@JvmField var mServerCreateFlavorBootsourceView: ServerCreateFlavorBootsourceView?)
    : BasePresenterImpl(mServerCreateFlavorBootsourceView), ServerCreateFlavorBootsourcePresenter {

    fun setupInitialBootSourceView(mFlavor: CloudServer.ServerFlavor, bootsourceValue: String, bootsourceTitleString: String, bootableVolumeTitleString: String) {
        // Set to true only when the local disk gets selected below. It stays false for a null or
        // zero disk, or a bootable volume already chosen.
        var bootable_volume_value_has_been_changed = false
        // When flavor has no disk, hide local section and set boot source type as bootable volume
        if (mFlavor.disk == null || mFlavor.disk == 0) {
            mFlavor.bootSourceType = bootableVolumeTitleString
            mServerCreateFlavorBootsourceView?.hideLocalGBRow()
        } else {
            // display local section
            mServerCreateFlavorBootsourceView?.displayLocalGBRow()

            // Unless the bootable volume option is already chosen, the local disk gets selected
            if (mFlavor.bootSourceType != bootableVolumeTitleString) {
                bootable_volume_value_has_been_changed = true
                mFlavor.bootSourceType = bootsourceTitleString
                // display disk image icon
                mServerCreateFlavorBootsourceView?.displayBootsourceLocalIcon()
            } else {
                mFlavor.bootSourceType = bootableVolumeTitleString
                // hide disk image icon
                mServerCreateFlavorBootsourceView?.hideBootsourceLocalIcon()
            }
        }

        if (bootable_volume_value_has_been_changed == false) {
            // Display persisted value as "Bootable volume" option is selected
            mServerCreateFlavorBootsourceView?.setBootableVolumeAsSelected()
            // The view's setBootableVolumeAsSelected already stored this; the presenter repeats
            // it.
            mFlavor.bootSource = bootsourceValue
            // Display the bootable volume field when its value differs from the disk size
            if (bootsourceValue != mFlavor.disk?.toString()) {
                mServerCreateFlavorBootsourceView?.displayBootableSourceAsVisible()
            }
        }
    }
}

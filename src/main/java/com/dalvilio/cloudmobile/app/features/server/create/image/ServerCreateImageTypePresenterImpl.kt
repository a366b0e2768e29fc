/*
 * Fetches OS types through the data manager using the server's region code and virtual flag, and
 * hands the result or a failure to the view. It also routes row taps by whether the type is
 * VOLUME. The view reference is nullable and cleared in onDetach, so every call to the view goes
 * through ?. and does nothing once the presenter is detached.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image

import com.dalvilio.cloudmobile.app.data.datamanager.ServerDataManager
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.servers.ServersConstants

class ServerCreateImageTypePresenterImpl (private var mServerCreateImageTypeView: ServerCreateImageTypeView?,
                                          private val mServerDataManager: ServerDataManager):
        BasePresenterImpl(mServerCreateImageTypeView), ServerCreateImageTypePresenter{

    /**
     * The getter builds a new callback object on each read. Each one looks up the view field only
     * when the response arrives.
     */
    val callback : ServerRepository.GETOSTYPES
    get() = object : ServerRepository.GETOSTYPES {
        override fun onSuccess(response: Array<Any>) {
            mServerCreateImageTypeView?.setOSTypesToAdapter(response)
        }

        override fun onFailure() {
            mServerCreateImageTypeView?.getOSTypesFailed()
        }
    }



    /**
     * A request is made only when both region and isRegionVirtual are non-null. For example, with
     * a region set but isRegionVirtual null, the view gets getOSTypesFailed and no request is
     * sent.
     */
    override fun getOSTypes(mCloudServer: CloudServer.Server) {
        val region = mCloudServer.region
        if (region != null) {
            val code = region.code
            val regionVirtual = mCloudServer.isRegionVirtual
            if (regionVirtual != null) {
                getTrueOstypes(code, regionVirtual)
                return
            }
        }
        mServerCreateImageTypeView?.getOSTypesFailed()
    }

    fun getTrueOstypes(regionCode: Int, isVirtualSelected: Boolean) {
        mServerDataManager.getOSTypes(regionCode, isVirtualSelected, callback)
    }

    override fun onClickOsTypeRowItem(osType: ServersConstants.OSType) {
        // Compares codes, so any OSType carrying VOLUME's code takes the volume path.
        if (ServersConstants.OSType.VOLUME.code == osType.code)
            mServerCreateImageTypeView?.onClickVolumeOSType(osType)
        else
            mServerCreateImageTypeView?.onClickNonVolumeOSType(osType)
    }

    override fun onDetach() {
        super.onDetach()
        mServerCreateImageTypeView = null
    }
}

/*
 * Loads distro types for the server's region and the chosen OS through the data manager and passes
 * the outcome to the view. It also forwards row taps back to the view. getDistroTypes checks the
 * inputs, and getTrueDistroTypes sends the request with a callback from getCallback. The view may
 * be null, and then every call to it is skipped.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.distro

import com.dalvilio.cloudmobile.app.data.datamanager.ServerDataManager
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.servers.ServersConstants

class ServerCreateImageDistroPresenterImpl constructor(private val mServerCreateImageDistroView: ServerCreateImageDistroView?,
                                                       private val mServerDataManager: ServerDataManager)
  : BasePresenterImpl(mServerCreateImageDistroView), ServerCreateImageDistroPresenter {

  /**
   * A new callback is created for each request. The raw response array is passed on unchanged, and
   * the view does the typing.
   */
  fun getCallback(): ServerRepository.GETDISTROTYPES {
    return object : ServerRepository.GETDISTROTYPES {
      override fun onSuccess(response: Array<Any>) {
        mServerCreateImageDistroView?.setDistroTypesToAdapter(response)
      }

      override fun onFailure() {
        mServerCreateImageDistroView?.getDistroTypesFailed()
      }
    }
  }

  /**
   * Fails at once without a request if the region code, the virtual-region flag or the OS type is
   * missing, for example when a server has no region.
   */
  override fun getDistroTypes(mCloudServer: CloudServer.Server?, osType: ServersConstants.OSType?, accountName: String) {
    val regionCode = mCloudServer?.region?.code
    val isRegionVirtual = mCloudServer?.isRegionVirtual
    if (regionCode != null&& isRegionVirtual!= null && osType !=null) {
       getTrueDistroTypes(regionCode,osType.code, accountName, isRegionVirtual)
    }else{
      mServerCreateImageDistroView?.getDistroTypesFailed()
    }
  }

  fun getTrueDistroTypes(regionCode: Int, osCode: Int, accountName: String, isVirtualSelected: Boolean) {
    mServerDataManager.getDistroTypes(regionCode, osCode, accountName,isVirtualSelected, getCallback())
  }


  override fun onClickDistroTypeRowItem(distroType: CloudServer.ServerImageDistro) {
    mServerCreateImageDistroView?.onClickDistroType(distroType)
  }

}

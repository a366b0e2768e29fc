/*
 * Loads the list of server images for the image-picking step. getImages takes the region, OS and
 * distro codes from the selected server and distro, and reports failure to the view if any of them
 * is missing. Otherwise getTrueImages asks ServerDataManager for images with a callback built by
 * getCallBack. That callback forwards a failure to the view. On success it passes on every image,
 * or, for Windows, only images whose name contains the distro's major version.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.image

import com.dalvilio.cloudmobile.app.data.datamanager.ServerDataManager
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.servers.ServersConstants

class ServerCreateImagePresenterImpl(private val mServerCreateImageView: ServerCreateImageView?, private val mServerDataManager: ServerDataManager)
    : BasePresenterImpl(mServerCreateImageView), ServerCreateImagePresenter {

    /**
     * The callback captures osCode and distroVersion, so the asynchronous result is filtered with
     * the values of the request that created it.
     */
    fun getCallBack(osCode: Int, distroVersion: String): ServerRepository.GETIMAGES {
        return object : ServerRepository.GETIMAGES {
            override fun onFailure() {
                mServerCreateImageView?.getImagesFailed()
            }

            override fun onSuccess(response: Array<Any>) {
                if (osCode == ServersConstants.OSType.WINDOWS.code) {
                    // Windows images are narrowed down to the selected distro version
                    mServerCreateImageView?.setImagesToAdapter(response.filter {
                        (it as CloudServer.ServerImage).name?.contains(distroVersion) ?: false
                    }.toTypedArray())
                } else {
                    mServerCreateImageView?.setImagesToAdapter(response)
                }
            }
        }
    }

    override fun getImages(mCloudServer: CloudServer.Server?, osType: ServersConstants.OSType?,
                           distroType: CloudServer.ServerImageDistro?, accountName: String) {
        val regionCode = mCloudServer?.region?.code
        var regionVirtual = mCloudServer?.isRegionVirtual
        val osCode = osType?.code
        val distroCode = distroType?.osDistro?.code
        // Only the part before the first dot is kept, so version "10.0.17763" becomes "10". A
        // missing version falls back to an empty string.
        val distroVersion = distroType?.version?.split(".")?.get(0) ?: ""

        // distroVersion is not part of this check, because it already has a fallback value.
        if (regionCode == null || regionVirtual == null || osCode == null ||
                distroCode == null) {
            mServerCreateImageView?.getImagesFailed()
            return
        }

        getTrueImages(regionCode, osCode, distroCode, distroVersion, accountName,
                regionVirtual)
    }

    /**
     * Takes codes that have already been resolved and passes the same osCode to the callback,
     * which decides whether the Windows filter applies.
     */
    fun getTrueImages(regionCode: Int, osCode: Int,
                      distroCode: Int, distroVersion: String, accountName: String, isVirtualSelected: Boolean) {
        mServerDataManager.getImages(regionCode, osCode, distroCode,
                accountName, isVirtualSelected, getCallBack(osCode, distroVersion))
    }

    override fun onClickImageRowItem(image: CloudServer.ServerImage) {
        mServerCreateImageView?.onClickImage(image)
    }
}

/*
 * Declares the server-related remote operations: looking up flavors, images, OS types, distro
 * types and SSH key pairs, and creating a server. None of them returns a value. Each one reports
 * its outcome through its own nested callback interface, which has an onSuccess that carries the
 * payload and an onFailure. getImages and getDistroTypes take the OS code, and getImages also
 * takes the distro code.
 */
package com.dalvilio.cloudmobile.app.data.remote.server

import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.app.model.server.CloudServer

interface ServerRepository {
    fun getFlavors(regionCode:Int, accountName: String, osType: Int, minRam: Int?, minDisk: Int, flavorClassRule: String?, callback: GETFLAVORS)
    fun getImages(regionCode:Int, osCode:Int, distroCode: Int, accountName: String, isVirtualSelected:Boolean, callback: GETIMAGES)
    fun getOSTypes(regionCode: Int, isVirtualSelected: Boolean, callback: GETOSTYPES)
    fun getDistroTypes(regionCode:Int, osCode: Int, accountName: String, isVirtualSelected: Boolean, callback: GETDISTROTYPES)
    fun createServer(cloudServer: CloudServer.Server, callback: AddServer)
    fun getSSHKeyPairList(region: Constants.Region, callback: GetSSHKeyPairList)

    interface GETFLAVORS{
        fun onSuccess(response: Array<CloudServer.ServerFlavorClass>)
        fun onFailure()
    }

    interface GETOSTYPES {
        /**
         * OS type, distro and image results arrive as untyped arrays, so the receiver must cast
         * each element itself.
         */
        fun onSuccess(response: Array<Any>)
        fun onFailure()
    }
    interface GETDISTROTYPES {
        fun onSuccess(response: Array<Any>)
        fun onFailure()
    }
    interface GETIMAGES {
        fun onSuccess(response: Array<Any>)
        fun onFailure()
    }
    interface AddServer {
        /**
         * Only the new server's id is non-null; the admin password and the virtual-region flag may
         * be absent.
         */
        fun onSuccess(regionVirtual: Boolean?, newServerAdminPass: String?, newServerId: String)
        fun onFailure(errorMessage: String?)
    }

    interface GetSSHKeyPairList {
        fun onSuccess(sshKeyPairs: ArrayList<String>)
        fun onFailure()
    }
}

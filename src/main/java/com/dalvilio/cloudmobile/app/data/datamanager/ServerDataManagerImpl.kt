/*
 * Delegates every server-setup query and server creation to a ServerRepository, passing arguments
 * and callbacks through unchanged. Only the secondary constructor sets both dependencies, and
 * results come back through the callback types rather than return values.
 */
package com.dalvilio.cloudmobile.app.data.datamanager

import android.content.Context
import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepository
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepository.*
import com.dalvilio.cloudmobile.app.model.server.CloudServer

/**
 * The empty primary constructor leaves both lateinit fields unset, so any method called on an
 * instance built this way throws UninitializedPropertyAccessException until mServerRepository is
 * assigned.
 */
class ServerDataManagerImpl() : ServerDataManager {

    lateinit var mContext: Context
    lateinit var mServerRepository: ServerRepository


    /**
     * Chains to the empty primary constructor, then fills both lateinit fields.
     */
    constructor(context: Context, serverRepository: ServerRepository) : this() {
        mContext = context
        mServerRepository = serverRepository
    }

    override fun createServer(cloudServer: CloudServer.Server, callback: AddServer) {
        mServerRepository.createServer(cloudServer, callback)
    }

    override fun getDistroTypes(regionCode: Int, osCode: Int, accountName: String, isVirtualSelected: Boolean, callback: GETDISTROTYPES) {
        mServerRepository.getDistroTypes(regionCode, osCode, accountName, isVirtualSelected, callback)
    }

    /**
     * Expression body that returns whatever the repository's getFlavors returns. minRam and
     * flavorClassRule may be null while minDisk may not.
     */
    override fun getFlavors(regionCode: Int, accountName: String, osType: Int, minRam: Int?,
                            minDisk: Int, flavorClassRule: String?, callback: GETFLAVORS)

            = mServerRepository.getFlavors(regionCode,accountName,osType,minRam,minDisk,flavorClassRule,callback)

    override fun getImages(regionCode: Int, osCode: Int, distroCode: Int, accountName: String,
                           isVirtualSelected: Boolean, callback: GETIMAGES) {
        mServerRepository.getImages(regionCode, osCode, distroCode, accountName, isVirtualSelected, callback)
    }

    override fun getOSTypes(regionCode: Int, isVirtualSelected: Boolean, callback: GETOSTYPES) {
        mServerRepository.getOSTypes(regionCode, isVirtualSelected, callback)
    }

    override fun getSSHKeyPairList(region: Constants.Region, callback: GetSSHKeyPairList) {
        mServerRepository.getSSHKeyPairList(region, callback)
    }
}

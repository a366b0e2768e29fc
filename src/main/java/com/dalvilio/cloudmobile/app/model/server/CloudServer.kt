/*
 * Defines parcelable models for a server being configured: a Server holding the region, image, OS,
 * flavor class, flavor and option choices, plus the image, distro, flavor-class and flavor types
 * it nests. Every type writes itself field by field, and its Creator reads the same fields back in
 * the same order, so each writeToParcel must be changed together with its matching
 * createFromParcel. Nullable numbers, booleans and nested objects are preceded by an int flag, 1
 * when present and 0 when null, while strings rely on the Parcel's own null handling. Nested
 * objects are written by calling their writeToParcel directly and read by calling the nested
 * type's CREATOR, so no class name goes into the parcel. The reset methods set the mutable fields
 * back to null so an instance can be reused.
 */
package com.dalvilio.cloudmobile.app.model.server

import android.os.Parcel
import android.os.Parcelable
import com.dalvilio.cloudmobile.Constants.Region
import com.dalvilio.cloudmobile.servers.ServersConstants.OSDistro
import com.dalvilio.cloudmobile.servers.ServersConstants.OSType

/**
 * The outer type carries no data of its own; it writes only a marker int, so a parcelled
 * CloudServer comes back as a fresh empty instance.
 */
class CloudServer : Parcelable {

    class Creator : Parcelable.Creator<CloudServer> {
        /**
         * Reads the marker written by writeToParcel; a nonzero value creates a new empty
         * CloudServer, and a zero yields null.
         */
        override fun createFromParcel(parcel: Parcel): CloudServer? = if (parcel.readInt() != 0) CloudServer() else null
        override fun newArray(size: Int): Array<CloudServer?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    /**
     * Returns 0 because none of these types write file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloudServer> = Creator()
    }

    /**
     * Every property defaults to null, so Server() starts as an empty selection that is filled in
     * step by step; as a data class, its equals, hashCode and copy cover all twelve properties.
     */
    data class Server(

        //Server Details
        var name: String? = null,
        var region: Region? = null,
        var isRegionVirtual: Boolean? = null,

        //Server Type
        var serverImage: ServerImage? = null,

        //Basic Details
        var osType: OSType? = null,
        var distroType: ServerImageDistro? = null,
        var flavorClass: ServerFlavorClass? = null,
        var flavor: ServerFlavor? = null,
        var sshKeyName: String? = null,
        var isAutoUpdateEnabled: Boolean? = null,
        var isAutoBackupEnabled: Boolean? = null,
        var isMonitoringEnabled: Boolean? = null

    ) : Parcelable {

        class Creator : Parcelable.Creator<Server> {
            /**
             * Kotlin evaluates constructor arguments left to right, which keeps these reads in the
             * same order as writeToParcel. Each flagged field reads its flag first; a boolean then
             * reads a second int and compares it with zero, and region and osType are rebuilt from
             * their name strings through Region.valueOf and OSType.getByName.
             */
            override fun createFromParcel(parcel: Parcel) = Server(
                parcel.readString(),
                if (parcel.readInt() != 0) Region.valueOf(parcel.readString()!!) else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) ServerImage.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) OSType.getByName(parcel.readString()!!) else null,
                if (parcel.readInt() != 0) ServerImageDistro.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) ServerFlavorClass.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) ServerFlavor.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
            override fun newArray(size: Int): Array<Server?> = arrayOfNulls(size)
        }

        /**
         * Clears every field except name, so the chosen name survives while the rest of the
         * configuration is picked again.
         */
        fun reset() {
            region = null
            isRegionVirtual = null
            serverImage = null
            osType = null
            distroType = null
            flavorClass = null
            flavor = null
            sshKeyName = null
            isAutoUpdateEnabled = null
            isAutoBackupEnabled = null
            isMonitoringEnabled = null
        }

        /**
         * Example: with only name "web" and isMonitoringEnabled true, the parcel holds "web",
         * seven 0 flags, a null string for sshKeyName, two more 0 flags, and then 1 and 1 for
         * monitoring.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(name)
                region?.let {
                    writeInt(1)
                    // Inside let, region is non-null, so a name string always follows the 1 flag,
                    // as the reader's readString()!! requires.
                    writeString(region?.name)
                } ?: run { writeInt(0) }
                isRegionVirtual?.let {
                    writeInt(1)
                    // A boolean takes two ints: the presence flag, then 1 for true or 0 for false.
                    writeInt(if (it) 1 else 0)
                } ?: run { writeInt(0) }
                serverImage?.let {
                    writeInt(1)
                    // Writes the image inline with flags 0; the reader restores it by calling
                    // ServerImage.CREATOR directly rather than readParcelable.
                    it.writeToParcel(this, 0)
                } ?: run { writeInt(0) }
                osType?.let {
                    writeInt(1)
                    writeString(it.name)
                } ?: run { writeInt(0) }
                distroType?.let {
                    writeInt(1)
                    it.writeToParcel(this, 0)
                } ?: run { writeInt(0) }
                flavorClass?.let {
                    writeInt(1)
                    it.writeToParcel(this, 0)
                } ?: run { writeInt(0) }
                flavor?.let {
                    writeInt(1)
                    it.writeToParcel(this, 0)
                } ?: run { writeInt(0) }
                // sshKeyName has no flag because writeString records a null itself, and readString
                // returns it as null.
                writeString(sshKeyName)
                isAutoUpdateEnabled?.let {
                    writeInt(1)
                    writeInt(if (it) 1 else 0)
                } ?: run { writeInt(0) }
                isAutoBackupEnabled?.let {
                    writeInt(1)
                    writeInt(if (it) 1 else 0)
                } ?: run { writeInt(0) }
                isMonitoringEnabled?.let {
                    writeInt(1)
                    writeInt(if (it) 1 else 0)
                } ?: run { writeInt(0) }
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Server> = Creator()
        }

    }

    /**
     * Describes an image choice; its osDistro nests a ServerImageDistro that is written inline
     * after the id.
     */
    data class ServerImage(
        var id: Int? = null,
        var osDistro: ServerImageDistro? = null,
        var name: String? = null,
        var rsId: String? = null,
        var minRam: Int? = null,
        var minHd: Int? = null,
        var serverId: String? = null,
        var flavorClassRule: String? = null,
        var configOptions: String? = null,
        var size: String? = null
    ) : Parcelable {

        class Creator : Parcelable.Creator<ServerImage> {
            override fun createFromParcel(parcel: Parcel): ServerImage? {
                with(parcel) {
                    // Reads in the same order as writeToParcel: the id flag and value, the distro
                    // flag and nested distro, two strings, the minRam and minHd flags with their
                    // values, then four strings.
                    return ServerImage(
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) ServerImageDistro.CREATOR.createFromParcel(parcel) else null,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                    )
                }
            }

            override fun newArray(size: Int): Array<ServerImage?> = arrayOfNulls(size)
        }

        /**
         * Unlike Server.reset, this also clears name.
         */
        fun reset() {
            id = null
            osDistro = null
            name = null
            rsId = null
            minRam = null
            minHd = null
            serverId = null
            flavorClassRule = null
            configOptions = null
            size = null
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                // let returns the Unit from its last writeInt, which is non-null, so the elvis
                // branch writes the 0 flag only when id is null.
                id?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: writeInt(0)
                osDistro?.let {
                    writeInt(1)
                    it.writeToParcel(this, 0)
                } ?: writeInt(0)
                writeString(name)
                writeString(rsId)
                minRam?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: writeInt(0)
                minHd?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: writeInt(0)
                writeString(serverId)
                writeString(flavorClassRule)
                writeString(configOptions)
                writeString(size)
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ServerImage> = Creator()
        }

    }

    /**
     * Pairs an OS distro with a version string; both Server.distroType and ServerImage.osDistro
     * use this type.
     */
    data class ServerImageDistro(
        var id: Int? = null,
        var osDistro: OSDistro? = null,
            var version: String? = null
    ) : Parcelable {

        class Creator : Parcelable.Creator<ServerImageDistro> {
            /**
             * The distro is rebuilt by name through OSDistro.getByName, matching the it.name
             * written in writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel) = ServerImageDistro(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) OSDistro.getByName(parcel.readString()!!) else null,
                parcel.readString()
            )

            override fun newArray(size: Int): Array<ServerImageDistro?> = arrayOfNulls(size)
        }

        fun reset() {
            id = null
            osDistro = null
            version = null
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                id?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: writeInt(0)
                osDistro?.let {
                    writeInt(1)
                    writeString(it.name)
                } ?: writeInt(0)
                writeString(version)
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ServerImageDistro> = Creator()
        }

    }

    /**
     * Groups flavors under a class; the flavors array is written as a flag, then its length, then
     * each flavor inline.
     */
    data class ServerFlavorClass(
        var serverId: Int? = null,
        var name: String? = null,
        var rsId: String? = null,
        var flavors: Array<ServerFlavor>? = null
    ) : Parcelable {

        class Creator : Parcelable.Creator<ServerFlavorClass> {
            override fun createFromParcel(parcel: Parcel): ServerFlavorClass? {
                // Starts as null, so a 0 flag leaves flavors null; an empty array written with
                // flag 1 and size 0 reads back as an empty array, not null.
                var flavors: Array<ServerFlavor?>? = null
                with(parcel) {
                    val serverId = if (parcel.readInt() != 0) parcel.readInt() else null
                    val name = parcel.readString()
                    val rsId = parcel.readString()
                    if (parcel.readInt() != 0) {
                        // Sizes the array from the written count and then fills each slot in index
                        // order; for example, a count of 3 reads three consecutive flavors.
                        flavors = arrayOfNulls(parcel.readInt())
                        flavors?.forEachIndexed { i, _ ->
                            flavors?.set(i, ServerFlavor.CREATOR.createFromParcel(this))
                        }
                    }
                    // The cast relies on every slot having been filled by the loop above.
                    return ServerFlavorClass(serverId, name, rsId, flavors as Array<ServerFlavor>?)
                }
            }

            override fun newArray(size: Int): Array<ServerFlavorClass?> = arrayOfNulls(size)
        }

        fun reset() {
            serverId = null
            name = null
            rsId = null
            flavors = null
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                serverId?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: writeInt(0)
                writeString(name)
                writeString(rsId)
                // The count goes before the elements so the reader can size its array before
                // reading them.
                flavors?.let {
                    writeInt(1)
                    writeInt(it.size)
                    it.forEach { it!!.writeToParcel(this, 0) }
                } ?: run { writeInt(0) }
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ServerFlavorClass> = Creator()
        }

    }

    /**
     * Describes one flavor's sizes and boot settings; integers use the flag scheme and strings are
     * written directly.
     */
    data class ServerFlavor(
            var id: Int? = null,
            var ram: Int? = null,
            var rsId: String? = null,
            var disk: Int? = null,
            var vcpus: Int? = null,
            var name: String? = null,
            var ephemera: String? = null,
            var networkBandwith: Int? = null,
            var diskIO: String? = null,
            var bootSource: String? = null,
            var bootSourceType: String? = null
    ) : Parcelable {

        class Creator : Parcelable.Creator<ServerFlavor> {
            /**
             * Reads id, ram, rsId, disk, vcpus, name, ephemera, networkBandwith, diskIO,
             * bootSource and bootSourceType, matching writeToParcel field for field.
             */
            override fun createFromParcel(parcel: Parcel) = ServerFlavor(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
            override fun newArray(size: Int): Array<ServerFlavor?> = arrayOfNulls(size)
        }

        fun reset() {
            id = null
            ram = null
            rsId = null
            disk = null
            vcpus = null
            name = null
            ephemera = null
            networkBandwith = null
            diskIO = null
            bootSource = null
            bootSourceType = null
        }

        /**
         * Example: a flavor with only ram 2048 set writes a 0 flag for id, then 1 and 2048 for
         * ram, a null rsId string, two 0 flags, two null strings, a 0 flag, and three null
         * strings.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                id?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: writeInt(0)
                ram?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: writeInt(0)
                writeString(rsId)
                disk?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: writeInt(0)
                vcpus?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: writeInt(0)
                writeString(name)
                writeString(ephemera)
                networkBandwith?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: writeInt(0)
                writeString(diskIO)
                writeString(bootSource)
                writeString(bootSourceType)
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ServerFlavor> = Creator()
        }

    }

}

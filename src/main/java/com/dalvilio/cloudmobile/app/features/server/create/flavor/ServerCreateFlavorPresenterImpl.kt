/*
 * Drives the flavor step of server creation: getFlavors validates the server's region, OS and
 * image, asks ServerDataManager for flavors, and the callback reshapes the reply before handing it
 * to the view. Reshaping either splits onMetal classes by flavor kind or drops classic classes,
 * then orders them. Once a flavor is chosen, getFlavorText formats its figures and picks a local
 * or bootable-volume boot source. The flavor object is shared mutable state: getBootsource clears
 * its bootSource, and the boot checks read and write bootSourceType.
 */
package com.dalvilio.cloudmobile.app.features.server.create.flavor

import com.dalvilio.cloudmobile.app.data.datamanager.ServerDataManager
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.server.CloudServer.Server
import com.dalvilio.cloudmobile.app.model.server.CloudServer.ServerFlavor
import com.dalvilio.cloudmobile.app.model.server.CloudServer.ServerFlavorClass
import com.dalvilio.cloudmobile.servers.ServersConstants

/**
 * Presenter for the Server Create Flavor Screen
 *
 * Talks to the API server Create Flavor Fragment UI.
 */
class ServerCreateFlavorPresenterImpl(mServerCreateFlavorView: ServerCreateFlavorView?,
                                      val mServerDataManager: ServerDataManager) : BasePresenterImpl(mServerCreateFlavorView), ServerCreateFlavorPresenter {

    /**
     * Nullable, and every call on it uses ?., so with no view attached the presenter's updates are
     * skipped.
     */
    var mServerCreateFlavorView: ServerCreateFlavorView? = mServerCreateFlavorView;

    /**
     * Clamps a numeric bootSource toward 50..1024 and reports the new value. Because && binds
     * before ||, sizes over 1024 always become "1024", while sizes under 50 are raised to "50"
     * only when bootSourceType differs from bootSourceString. For example, 20 on a bootable volume
     * becomes "50", but 20 with local boot stays as is. A null or non-numeric bootSource sends
     * null to the view.
     */
    override fun checkIfBootableVolumeStringNeedsFixing(currentFlavor: ServerFlavor?, bootSourceString: String) {
        if (currentFlavor?.bootSource?.toIntOrNull() != null) {
            val bootableSize = currentFlavor.bootSource!!.toInt();
            if (currentFlavor.bootSourceType != bootSourceString && bootableSize < 50 || bootableSize > 1024) {// needs fixing

                currentFlavor.bootSource = if (bootableSize > 1024) 1024.toString() else 50.toString();

                mServerCreateFlavorView?.bootableVolumeSetValueWasIncorrectAdjustTo(currentFlavor.bootSource);
            }
        } else mServerCreateFlavorView?.bootableVolumeSetValueWasIncorrectAdjustTo(null);
    }

    override fun checkIfIsVisibleByFlavorClass(isVirtualServer: Boolean, currentFlavor: ServerFlavorClass) {
        // The boot source is hidden for any class whose name contains "standard", and for every
        // class when the server is not virtual.
        if (currentFlavor.name != null && currentFlavor.name!!.contains("standard") || !isVirtualServer) {
            mServerCreateFlavorView?.bootsourceIsHidden();
        } else mServerCreateFlavorView?.bootsourceIsVisible();
    }

    /**
     * Keeps the classes whose name maps, through getByRaxClass, to a display name equal to the
     * selected tab's text. Only the first match is passed to the view, and a null array does
     * nothing.
     */
    fun findCurrentFlavorClass(flavorClasses: Array<ServerFlavorClass>?, currentTabText: String) {
        if (flavorClasses != null) {
            val list = ArrayList<ServerFlavorClass>();
            for (sfc in flavorClasses) {
                val matchedClass = ServersConstants.FlavorClass.getByRaxClass(sfc.name);
                if (matchedClass?.displayName == currentTabText) {
                    list.add(sfc);
                }
            }
            val sfc = list.first();
            mServerCreateFlavorView?.setCurrentFlavorClass(sfc);
        }
    }

    /**
     * Returns the stored bootSource once and clears it. A later call on the same flavor therefore
     * falls back to the system disk size, so a disk of 0 or null gives "50".
     */
    fun getBootsource(currentFlavor: ServerFlavor): String {
        var bootSource = currentFlavor?.bootSource;
        if (bootSource != null) {
            currentFlavor.bootSource = null;
            return bootSource;
        }
        return getSystemDisk(currentFlavor.disk).toString();
    }

    /**
     * On success the classes go through sortFlavorClasses before the view gets them; on failure
     * only getFlavorsFailed is called.
     */
    fun getCallback(): ServerRepository.GETFLAVORS {
        return object: ServerRepository.GETFLAVORS {
            override fun onSuccess(response: Array<ServerFlavorClass>) {
                mServerCreateFlavorView?.setFlavorClassesToViews(sortFlavorClasses(response));
            }

            override fun onFailure() {
                mServerCreateFlavorView?.getFlavorsFailed();
            }
        }
    }

    /**
     * 60 and up gives "Best", 30 to 59 gives "Better", and anything lower or null gives "Good";
     * for example, "45" gives "Better".
     */
    fun getDiskIOFriendlyText(diskIO: String?): String {
        if (diskIO != null) {
            var diskIOVal = diskIO.toInt();
            when {
                diskIOVal >= 60 -> return "Best";
                diskIOVal >= 30 -> return "Better";
                else -> return "Good";
            }
        }
        return "Good";
    }

    /**
     * Arguments are evaluated left to right, so getBootsource runs last and clears bootSource
     * while the view update is being built.
     */
    fun getFlavorText(currentFlavor: ServerFlavor, bootSourceString: String, bootavleVolumeString: String) {
        mServerCreateFlavorView?.updateFlavorTextViews(getMbRamString(currentFlavor.ram),
                currentFlavor.vcpus.toString(),
                getDiskIOFriendlyText(currentFlavor.diskIO),
                currentFlavor.networkBandwith.toString(),
                getSystemDisk(currentFlavor.disk).toString(),
                getBootsource(currentFlavor));

        // Local boot applies when the flavor is already marked local, or has no type yet but a
        // nonzero disk; anything else becomes a bootable volume. The choice is written back, so
        // checkIfBootableVolumeStringNeedsFixing compares against it later.
        if (currentFlavor.bootSourceType == bootSourceString || (currentFlavor.bootSourceType == null && currentFlavor.disk != null && currentFlavor.disk != 0)) {
            mServerCreateFlavorView?.updateBootSourceValuesIfLocal();
            currentFlavor.bootSourceType = bootSourceString;
        } else {
            currentFlavor.bootSourceType = bootavleVolumeString;
            mServerCreateFlavorView?.updateBootSourceValuesIfBootable();
        }
    }

    /**
     * Only the image's minRam and flavorClassRule may be null. A missing region code, OS code,
     * image or minHd calls getFlavorsFailed instead of sending a request.
     */
    override fun getFlavors(mCloudServer: Server?, accountName: String) {

        if (mCloudServer?.region?.code != null &&
                mCloudServer?.osType?.code != null &&
                mCloudServer?.serverImage != null &&
                mCloudServer?.serverImage?.minHd != null) {
            val regionCode = mCloudServer.region?.code!!
            val osId = mCloudServer.osType?.code!!
            val minRam = mCloudServer.serverImage?.minRam
            val minHd = mCloudServer.serverImage?.minHd!!.toInt()
            val flavorClassRule = mCloudServer.serverImage?.flavorClassRule

            getTrueFlavors(regionCode, accountName, osId, minRam, minHd, flavorClassRule)

        } else {
            mServerCreateFlavorView?.getFlavorsFailed()
        }
    }

    /**
     * An absent RAM value yields an empty string rather than a formatted size.
     */
    fun getMbRamString(ram: Int?): String {
        if (ram != null) {
            return ServersConstants.getMbRamString(ram)
        }
        return "";
    }

    /**
     * Zero is treated like null: both fall back to a system disk of 50.
     */
    fun getSystemDisk(disk: Int?): Int {
        if (disk != null && disk != 0)
            return disk;
        return 50;
    }

    fun getTrueFlavors(regionCode: Int, accountName: String, osType: Int, minRam: Int?, minDisk: Int, flavorClassRule: String?) {
        mServerDataManager.getFlavors(regionCode, accountName, osType, minRam, minDisk, flavorClassRule, getCallback())
    }

    fun sortFlavorClasses(array: Array<ServerFlavorClass>): Array<ServerFlavorClass> {

        val flavorClasses = testIfOnMetalIfYesSeperate(array);
        // sortedWith is stable, so classes the comparator ties on keep their incoming order.
        // Classes with "general" come first, then "compute", then "memory", then the rest, with
        // "standard" last. Among remaining ties "General" goes ahead, and a null name ties with
        // everything. For example, [standard, memory, io, general] becomes [general, memory, io,
        // standard].
        return flavorClasses.sortedWith(object: Comparator<ServerFlavorClass> {
            override fun compare(a: ServerFlavorClass, b: ServerFlavorClass): Int {
                if (a.name != null && a.name!!.contains("general") && b.name != null && !b.name!!.contains("general")) {
                    return -1
                } else if (b.name != null && b.name!!.contains("general") && a.name != null && !a.name!!.contains("general")) {
                    return 1
                } else if (a.name != null && a.name!!.contains("compute") && b.name != null && !b.name!!.contains("compute") && b.name != null && !b.name!!.contains("general")) {
                    return -1
                } else if (b.name != null && b.name!!.contains("compute") && a.name != null && !a.name!!.contains("compute") && a.name != null && !a.name!!.contains("general")) {
                    return 1
                } else if (a.name != null && a.name!!.contains("memory") == true && b.name != null && !b.name!!.contains("memory") && b.name != null && !b.name!!.contains("general")) {
                    return -1
                } else if (b.name != null && b.name!!.contains("memory") && a.name != null && !a.name!!.contains("memory") && a.name != null && !a.name!!.contains("general")) {
                    return 1
                } else if (a.name != null && a.name!!.contains("standard") && b.name != null && !b.name!!.contains("standard")) {
                    return 1;
                } else if (b.name != null && b.name!!.contains("standard") && a.name != null && !a.name!!.contains("standard")) {
                    return -1;
                } else if (a.name != null && a.name!!.contains("General") && b.name != null && !b.name!!.contains("General")) {
                    return -1;
                } else if (b.name != null && b.name!!.contains("General") && a.name != null && !a.name!!.contains("General")) {
                    return 1;
                }
                return 0;
            }
        }).toTypedArray();
    }

    fun testIfOnMetalIfYesSeperate(array: Array<ServerFlavorClass>): Array<ServerFlavorClass> {
        // The onMetal layout is detected from the first class alone. Each onMetal class is then
        // split into one new class per display name its flavors contain; the new class copies rsId
        // and serverId and is named after its first flavor. Classes without onMetal in their name
        // are left out, and a flavor matching several display names lands in several classes.
        if (array.isNotEmpty() && array[0].name != null && array[0].name!!.contains(ServersConstants.FlavorClass.ONMETAL.raxClass)) {
            val flavorClassText = arrayOf(
                    ServersConstants.FlavorClass.GENERAL.displayName,
                    ServersConstants.FlavorClass.IO.displayName,
                    ServersConstants.FlavorClass.STANDARD.displayName,
                    ServersConstants.FlavorClass.MEMORY.displayName,
                    ServersConstants.FlavorClass.COMPUTE.displayName,
                    ServersConstants.FlavorClass.ONMETALIO.displayName
            )
            var possibleNewArrays = ArrayList<ServerFlavorClass>()
            for (sfc in array) {
                if (sfc.name != null && sfc.name!!.contains(ServersConstants.FlavorClass.ONMETAL.raxClass)) {
                    for (text in flavorClassText) {
                        var onmetalkList = sfc.flavors?.filterTo(ArrayList(), { it ->
                            if (it.name != null && it.name!!.contains(text)) true else false
                        })
                        if (onmetalkList != null && onmetalkList.isNotEmpty()) {
                            val newFlavorClass = ServerFlavorClass();
                            newFlavorClass.rsId = sfc.rsId;
                            newFlavorClass.flavors = onmetalkList.toTypedArray();
                            newFlavorClass.serverId = sfc.serverId;
                            newFlavorClass.name = onmetalkList.get(0).name
                            possibleNewArrays.add(newFlavorClass);
                        }
                    }
                }
            }
            return possibleNewArrays.toTypedArray();
        }
        // Without onMetal, classes with a null name or a name containing "classic" are dropped.
        var acceptableServerArray = ArrayList<ServerFlavorClass>();
        for (sfc in array) {
            if (sfc.name != null && !sfc.name!!.contains("classic")) acceptableServerArray.add(sfc)
        }
        return acceptableServerArray.toTypedArray();
    }

}

/*
 * Callbacks through which the flavor presenter updates the screen: the sorted flavor classes or a
 * load failure, the chosen class, boot source visibility, formatted flavor figures, an adjusted
 * bootable size, and which boot controls apply.
 */
package com.dalvilio.cloudmobile.app.features.server.create.flavor

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.app.model.server.CloudServer.ServerFlavorClass

/**
 * View Interface for the Server Create Flavor Screen
 *
 * View for the [ServerCreateFlavorPresenter]
 */
interface ServerCreateFlavorView : BaseMvpView {
    fun setFlavorClassesToViews(flavorClasses: Array<ServerFlavorClass>)
    fun getFlavorsFailed()
    fun setCurrentFlavorClass(flavorClass: ServerFlavorClass)
    fun bootsourceIsHidden()
    fun bootsourceIsVisible()
    fun updateFlavorTextViews(ram: String?, cpus: String?, diskIO: String?, networkBandwith: String?, disk: String?, bootsourceString: String?)
    /**
     * Receives the clamped size as text, or null when the stored boot source was absent or not a
     * number.
     */
    fun bootableVolumeSetValueWasIncorrectAdjustTo(adjustedBootableVolume: String?)
    fun updateBootSourceValuesIfLocal()
    fun updateBootSourceValuesIfBootable()
}

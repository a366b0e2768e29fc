/*
 * These are the callbacks the image presenter drives: the loaded image list, a load failure, and a
 * tapped image.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.image

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.app.model.server.CloudServer

interface ServerCreateImageView : BaseMvpView {
    fun setImagesToAdapter(images: Array<Any>)
    fun getImagesFailed()
    fun onClickImage(image: CloudServer.ServerImage)
}

/*
 * Stand-in for the EasyPhotos camera (com.huantansheng.easyphotos), which no registry serves. The
 * camera, a device, is not rebuilt: its picture is the image file the host hands it as its lens.
 */
package com.huantansheng.easyphotos

import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.builder.AlbumBuilder

object EasyPhotos {
    /** Host side: the image file the camera sees; null when nothing is taken. */
    var lens: String? = null

    fun createCamera(activity: FragmentActivity): AlbumBuilder = AlbumBuilder(activity)
}

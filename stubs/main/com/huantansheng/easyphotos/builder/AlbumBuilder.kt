/*
 * Stand-in for the EasyPhotos camera (com.huantansheng.easyphotos), which no registry serves. The
 * camera activity shows the cover view, takes its picture from the lens and hands back the path
 * list as an activity result through the host, then to the SelectCallback.
 */
package com.huantansheng.easyphotos.builder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import io.dcloud.uts.UTSAndroid
import java.io.File

open class AlbumBuilder(private val activity: FragmentActivity) {
    companion object {
        const val REQUEST_CODE = 0x1001
        const val RESULT_PATHS = "keyOfEasyPhotosResultPaths"
    }

    private var coverView: View? = null

    /** The stand-in always takes the picture with its own camera. */
    fun enableSystemCamera(enable: Boolean): AlbumBuilder = this

    /** The stand-in only takes pictures. */
    fun setCapture(capture: String): AlbumBuilder = this

    fun setCameraCoverView(view: View): AlbumBuilder {
        coverView = view
        return this
    }

    fun start(callback: SelectCallback) {
        coverView?.let {
            (activity.window.decorView as ViewGroup).addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val path = EasyPhotos.lens
        if (path == null) {
            UTSAndroid.dispatchActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null)
            return
        }
        val paths = arrayListOf(path)
        UTSAndroid.dispatchActivityResult(REQUEST_CODE, Activity.RESULT_OK, Intent().putStringArrayListExtra(RESULT_PATHS, paths))
        callback.onResult(arrayListOf(Photo(File(path).name, path)), paths, false)
    }
}

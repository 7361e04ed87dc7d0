/* Stand-in for the EasyPhotos camera (com.huantansheng.easyphotos), which no registry serves. */
package com.huantansheng.easyphotos.models.album.entity

open class Photo(val name: String, val path: String) {
    override fun toString(): String = "Photo($name, $path)"
}

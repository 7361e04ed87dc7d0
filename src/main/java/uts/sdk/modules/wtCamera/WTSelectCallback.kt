/*
 * Camera selection callback that only logs the chosen photos and passes nothing on.
 */
package uts.sdk.modules.wtCamera

import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo

import io.dcloud.uts.console

open class WTSelectCallback : SelectCallback() {

    override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>, isOriginal: Boolean) {
        // 选择结果的回调
        console.log("WTSelectCallback==onResult",photos)

    }
}

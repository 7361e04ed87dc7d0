/*
 * Opens a camera with a guide overlay and returns the first captured photo as a Base64 string.
 * openCustomCamera picks which overlay parts to show from imageType and replaces any earlier
 * activity-result listener with its own. It then starts the camera on the main thread. The photo
 * comes back through that listener, which reads and encodes the file on the io dispatcher while a
 * loading prompt shows. openCustomCameraByJs wraps a script callback so one function is reused
 * across calls.
 */
package uts.sdk.modules.wtCamera

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity

import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.builder.AlbumBuilder

import io.dcloud.uni_modules.wt_camera.R
import io.dcloud.uniapp.extapi.hideLoading
import io.dcloud.uniapp.extapi.showLoading
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals

import java.io.File
import java.io.FileInputStream

import uts.sdk.modules.DCloudUniPrompt.ShowLoadingOptions

// The listener the last call registered, removed before the next call registers its own.
private var receiveCallback: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null

// 自定义相机
fun openCustomCamera(imageType: Number, callBack: (isSucceed: Boolean, img: Any) -> Unit) { //1.定义方法
    console.log("开始选照片，照片类型",imageType)
    // The layout is inflated without a parent because the camera builder takes it as its cover
    // view at the end of this function.
    val cameraView = View.inflate(UTSAndroid.getUniActivity(), R.layout.layout_shoot_bg,null)
    var frameLayout = cameraView.findViewById<LinearLayout>(R.id.ll_1)
    var frameLayout2 = cameraView.findViewById<LinearLayout>(R.id.ll_2)
    var horizontalView = cameraView.findViewById<View>(R.id.view1)
    var verticalView = cameraView.findViewById<View>(R.id.view2)
    var customImageView = cameraView.findViewById<ImageView>(R.id.iv_bg)
    var customRelative = cameraView.findViewById<RelativeLayout>(R.id.rl_bg)

    // Each code shows one guide: 0 and 1 show the back or front card image and hide the relative
    // layout, 2 shows horizontalView and 3 shows verticalView inside the first frame, and 4 shows
    // only the second frame; any other number leaves the layout as inflated.
    when {
        numberEquals(imageType, 0) -> {
            frameLayout.setVisibility(View.VISIBLE)
            customImageView.setVisibility(View.VISIBLE)
            customImageView.setImageResource(R.drawable.card_back)
            customRelative.setVisibility(View.GONE)
        }
        numberEquals(imageType, 1) -> {
            frameLayout.setVisibility(View.VISIBLE)
            customImageView.setVisibility(View.VISIBLE)
            customImageView.setImageResource(R.drawable.card_front)
            customRelative.setVisibility(View.GONE)
        }
        numberEquals(imageType, 2) -> {
            frameLayout.setVisibility(View.VISIBLE)
            horizontalView.setVisibility(View.VISIBLE)
        }
        numberEquals(imageType, 3) -> {
            frameLayout.setVisibility(View.VISIBLE)
            verticalView.setVisibility(View.VISIBLE)
        }
        numberEquals(imageType, 4) -> {
            frameLayout2.setVisibility(View.VISIBLE)
        }
    }


    // Only an OK result carrying data goes further; any other result returns without calling
    // callBack.
    var onReceiveCallback = fun(requestCode: Int, resultCode: Int, data: Intent?): Unit {
        // 在这里处理接收到的返回结果
        if (Activity.RESULT_OK == resultCode && data !== null) {
            // 处理从相机返回的数据
            val pathsResults = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths")
            // A missing path list is reported as a failure with an empty string.
            if(pathsResults == null){
                callBack(false,"")
                return
            }

            if (pathsResults.isNotEmpty()) {//有值
                showLoading( ShowLoadingOptions(title = "正在加载图片"))
                // Reading and encoding run on the io dispatcher so the main thread is not blocked;
                // only the first path is used.
                UTSAndroid.getDispatcher("io").async({
                    val base64StrValue = fileToBase64(pathsResults[0])
                    // fileToBase64 returns an empty string when the file is missing or unreadable,
                    // so the length decides success.
                    if (base64StrValue.length  > 0) {
                        callBack(true,base64StrValue)
                    }else{
                        callBack(false, base64StrValue)
                    }
                    // Hiding the loading prompt is a UI call, so it goes back to the main
                    // dispatcher after callBack has run.
                    UTSAndroid.getDispatcher("main").async({
                        hideLoading()
                    }, null)
                }, null)
            }else{//没值
                callBack(false,"")
            }
        }
    }

    // Listeners stay registered between calls, so without this removal earlier callBacks would
    // also fire on later results.
    receiveCallback?.let { UTSAndroid.offAppActivityResult(it) } //2.取消监听防止重复注册
    receiveCallback = onReceiveCallback
    UTSAndroid.onAppActivityResult(onReceiveCallback) // 3.监听app activity返回关闭事件
    // The camera is started on the main dispatcher, and the cast throws unless the current
    // activity is a FragmentActivity.
    UTSAndroid.getDispatcher("main").async({
        val builder: AlbumBuilder = EasyPhotos.createCamera(UTSAndroid.getUniActivity() as FragmentActivity)
        builder.enableSystemCamera(false)
        builder.setCapture("IMAGE")
        builder.setCameraCoverView(cameraView)
        builder.start(WTSelectCallback())
    }, null)

}

/**
 * 将文件转换为纯 Base64 编码字符串，不包含 "data:..." 前缀。
 *
 * @param filePath 文件的本地路径 (e.g., "/storage/emulated/0/Download/myimage.jpg")
 * @return Base64 编码的字符串（不带前缀）；文件不存在或转换失败时返回空字符串。
 */
fun fileToBase64(filePath: String): String {
    // Base64.DEFAULT inserts line breaks, so a large image gives a multi-line string.
    return try {
        val file = File(filePath)
        if (file.exists()) {
            // 1. 读取文件字节
            val stream = FileInputStream(file)
            val bytes = stream.use { it.readBytes() }

            // 2. 将字节数组编码为 Base64 字符串
            Base64.encodeToString(bytes, Base64.DEFAULT)

        } else {
            console.log("文件不存在")
            ""
        }
    } catch (e:Throwable) {
        // Any Throwable ends in an empty string, including running out of memory on a large file.
        console.error("转换 Base64 失败", e)
        ""
    }
}

fun openCustomCameraByJs(imageType: Number, callBack: UTSCallback) {
    // The wrapper is stored in fnJS, so later calls with the same UTSCallback reuse one function.
    var callbackJs = callBack.fnJS
    if (callbackJs == null) {
        callbackJs = { isSuccess: Boolean, message: Any -> 
            callBack.invoke(isSuccess,message)
        }
        callBack.fnJS = callbackJs
    }
    return openCustomCamera(
        imageType,
        callbackJs as (isSucceed: Boolean, img: Any) -> Unit,
    );
}

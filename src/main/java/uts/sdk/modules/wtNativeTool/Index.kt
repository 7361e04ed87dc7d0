/*
 * Native helpers called from JavaScript: a screen-state setter, and a function that decodes a
 * Base64 string into a named file in the public Downloads directory. Each ByJs wrapper turns a
 * UTSCallback into a Kotlin function and hands it to the matching plain function. The save path
 * reports success or failure through the callback and returns early on each failed check.
 */
package uts.sdk.modules.wtNativeTool

import android.os.Environment
import android.util.Base64

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console

import java.io.File
import java.io.FileOutputStream

fun setScreenState(isKeepScreenOn : Boolean) {
    console.log(isKeepScreenOn)
}

/**
 * Compares canonical paths, so ".." segments and symlinks are resolved first. The appended
 * separator makes a sibling such as "/sdcard/Download2" fail against "/sdcard/Download", and the
 * directory itself fails too.
 */
private fun isInsideDirectory(dir: File, file: File): Boolean {
    val base = dir.canonicalFile.path
    val target = file.canonicalFile.path
    return target.startsWith(base + File.separator)
}

fun saveFileWithArrayBuffer(fileName:String,buffer:Any,base64String:String,callBack:(isSucceed:Boolean)->Unit) {
    console.log("保存文件",fileName,base64String.length)
       // An empty Base64 string is answered with false before any directory or file is touched.
       if (base64String.length<=0){
           callBack.invoke(false)
           return
       }

    try {
        // Ensure the Downloads directory exists and create the file
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // mkdirs runs only when the directory is missing, and if creating it fails the result
            // is false.
            if (!downloadsDir.exists() && !downloadsDir.mkdirs()) {
                console.error("无法访问或创建下载目录")
                callBack.invoke(false)
                return
            }
  console.log("下载目录路径",downloadsDir)
            val pdfFile = File(downloadsDir, fileName)
            // A name like "../a.pdf" canonicalises outside Downloads and is rejected here.
            if (!isInsideDirectory(downloadsDir, pdfFile)) {
                console.error("文件名无效", fileName)
                callBack.invoke(false)
                return
            }
            console.log("保存文件路径",pdfFile)
            // Opening the stream creates the file or truncates an existing file of the same name.
            val outputStream = FileOutputStream(pdfFile)
            // use closes the file also when decoding or writing throws
            outputStream.use {
                val decodedValue = Base64.decode(base64String, Base64.DEFAULT)
                outputStream.write(decodedValue)
                outputStream.flush()
            }
            callBack.invoke(true)
        } catch (e: Exception) {
            console.error("保存 PDF 文件时发生错误: " + e.message)
            callBack.invoke(false)
        }
}

fun setScreenStateByJs(isKeepScreenOn:Boolean) {
  setScreenState(isKeepScreenOn)
}

fun saveFileWithArrayBufferByJs(fileName:String,buffer:Any,base64String:String,callBack:UTSCallback) {
    // Reuses the function already registered on the callback if there is one. Otherwise it
    // registers one that forwards the Boolean to callBack.invoke, then reads it back for the cast
    // below.
    val fn = if(callBack.getFnJS() != null){
                        callBack.getFnJS()
                    }else{
                        callBack.setFnJS { ok:Boolean, -> 
                            callBack.invoke(ok)
                            Unit
                        }
                        callBack.getFnJS()
                    }
    saveFileWithArrayBuffer(fileName,buffer,base64String,fn as ((isSucceed:Boolean)->Unit))
}

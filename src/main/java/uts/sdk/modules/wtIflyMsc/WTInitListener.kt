/*
 * Receives the recognition dialog's initialisation status code and only logs it.
 */
package uts.sdk.modules.wtIflyMsc

import com.iflytek.cloud.InitListener

import io.dcloud.uts.console

open class WTInitListener : InitListener {

    /**
     * @param errorCode 创建状态返回码
     */
    override fun onInit(errorCode: Int) {
        console.log(errorCode)
    }
}

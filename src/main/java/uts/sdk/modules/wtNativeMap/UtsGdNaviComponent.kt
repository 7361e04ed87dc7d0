/*
 * Hosts an AMapNaviView as a uni-app native component and drives the shared aMapNavi engine
 * through the component lifecycle. created() obtains the engine, NVLoad builds the view and turns
 * its close button into a "cancelnavi" event, and NVLoaded starts guidance through startNavi.
 * unmounted destroys the view, stops guidance and speech, and unregisters the listener. Engine
 * calls use ?. so they do nothing while aMapNavi is null, for instance when getInstance threw in
 * created().
 */
package uts.sdk.modules.wtNativeMap

import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviView

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.component.UTSMeasureMode
import io.dcloud.uts.component.UTSSize
import io.dcloud.uts.console

open class UtsGdNaviComponent : UTSComponent<AMapNaviView> {
    constructor(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) : super(instance, parent, componentData) {}

    // 组件第一个生命周期，原生控件初始化前
    override fun created(): Unit {
        console.log("组件被创建，组件第一个生命周期")
        try {
            // getInstance needs the Android context, and the !! throws if it is missing. The catch
            // only logs, so aMapNavi is left as it was.
            aMapNavi = AMapNavi.getInstance(this.`$androidContext`!!)
        } catch (e: Throwable) {
            console.log("初始化导航异常", e)
        }
    }
    // 渲染函数返回原生控件
    override fun NVLoad(): AMapNaviView {
        val naviView = AMapNaviView(this.`$androidContext`!!)
        // The view is created with no saved state, and unmounted later calls the matching
        // onDestroy on $el.
        naviView.onCreate(null)
        naviView.setAMapNaviViewListener(WTAMapNaviViewListener({
            this.`$emit`("cancelnavi")
        }))
        return naviView
    }
    override fun NVBeforeLoad(): Unit {}
    override fun NVLoaded(): Unit {
        // Started here rather than in created(), so the view built by NVLoad already exists when
        // guidance begins.
        this.startNavi()
    }
    override fun NVLayouted(): Unit {}
    override fun NVUnloaded(): Unit {}
    override fun NVBeforeUnload(): Unit {}
    override fun unmounted(): Unit {
        this.`$el`?.onDestroy()
        // 当退出导航页面时，务必停止导航，防止资源泄露
        aMapNavi?.stopNavi()
        aMapNavi?.stopSpeak()
        // Skipped while mNaviListener is null, for example when startNavi never ran.
        if (mNaviListener != null) {
            aMapNavi?.removeAMapNaviListener(mNaviListener)
        }
    }
    override fun NVMeasure(size: UTSSize, mode: UTSMeasureMode): UTSSize {
        // 返回原生控件的宽高
        size.width = 300f
        size.height = 200f
        return size
    }

    open fun startNavi(): Unit {
        // 注册监听回调
        mNaviListener = WTAMapNaviListener()
        aMapNavi?.addAMapNaviListener(mNaviListener)
        aMapNavi?.setUseInnerVoice(true, false)
        aMapNavi?.setEmulatorNaviSpeed(60)
        aMapNavi?.startNavi(1)
    }
}

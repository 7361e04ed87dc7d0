/*
 * Stand-in for the uni-app host runtime (io.dcloud.uts), which no registry serves: the host's
 * Android side as the plug-ins see it. Not the host itself; only what the plug-ins call, plus the
 * few calls by which the host hands in its activity and fires its activity events.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

open class UTSDispatcher(private val executor: Executor) {
    fun async(action: (Any?) -> Unit, param: Any?) {
        executor.execute { action(param) }
    }
}

object UTSAndroid {
    private var uniActivity: Activity? = null
    private val activityResultListeners = CopyOnWriteArrayList<(Int, Int, Intent?) -> Unit>()
    private val activityDestroyListeners = CopyOnWriteArrayList<() -> Unit>()

    internal val ioExecutor: Executor = Executors.newCachedThreadPool { task ->
        Thread(task, "uts-io").apply { isDaemon = true }
    }
    private val main = UTSDispatcher { task -> Handler(Looper.getMainLooper()).post(task) }
    private val io = UTSDispatcher(ioExecutor)

    /** Host side: the activity the pages run in. */
    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    fun getUniActivity(): Activity? = uniActivity

    fun getTopPageActivity(): Activity? = uniActivity

    fun getAppContext(): Context? = uniActivity?.applicationContext

    /** Answers from the activity's permission state: success when all are granted, else fail. */
    fun requestSystemPermission(
        context: Activity,
        permissions: UTSArray<String>,
        success: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
        fail: (doNotAskAgain: Boolean, grantedList: UTSArray<String>) -> Unit
    ) {
        val granted = UTSArray<String>()
        permissions.filterTo(granted) { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (granted.size == permissions.size) success(true, granted) else fail(false, granted)
    }

    fun onAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        activityResultListeners.add(callback)
    }

    fun offAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        activityResultListeners.remove(callback)
    }

    fun onAppActivityDestroy(callback: () -> Unit) {
        activityDestroyListeners.add(callback)
    }

    fun offAppActivityDestroy(callback: () -> Unit) {
        activityDestroyListeners.remove(callback)
    }

    /** Host side: the host's activity got a result. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultListeners.forEach { it(requestCode, resultCode, data) }
    }

    /** Host side: the host's activity is destroyed. */
    fun dispatchActivityDestroy() {
        activityDestroyListeners.forEach { it() }
    }

    fun getDispatcher(name: String): UTSDispatcher = if (name == "main") main else io
}

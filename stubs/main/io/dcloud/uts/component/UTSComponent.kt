/*
 * Stand-in for the uni-app host runtime (io.dcloud.uts.component), which no registry serves: the
 * base of a native component that the host's component system creates and drives. Not the host
 * itself; only what the components call, plus mount and unmount, the order the host drives them in.
 */
package io.dcloud.uts.component

import android.content.Context
import android.view.View
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer

open class UTSSize(var width: Float, var height: Float)

open class UTSMeasureMode

abstract class UTSComponent<T : View>(
    private val instance: UniSDKInstance?,
    parent: AbsVContainer<*>?,
    componentData: AbsComponentData<*>?
) {
    var `$androidContext`: Context? = instance?.context
    var `$el`: T? = null

    private val watchers = HashMap<String, MutableList<(Any?, Any?) -> Unit>>()
    private val previousValues = HashMap<String, Any?>()

    open fun `$init`() {}
    open fun created() {}
    open fun NVBeforeLoad() {}
    abstract fun NVLoad(): T
    open fun NVLoaded() {}
    open fun NVLayouted() {}
    open fun NVBeforeUnload() {}
    open fun NVUnloaded() {}
    open fun unmounted() {}
    open fun NVMeasure(size: UTSSize, mode: UTSMeasureMode): UTSSize = size

    /** Hands the event and its detail to the handler the page registered with the host. */
    fun `$emit`(event: String, detail: Any? = null) {
        instance?.eventHandler?.invoke(event, detail)
    }

    @Suppress("UNCHECKED_CAST")
    fun <V> `$watch`(key: String, callback: (newVal: V, oldVal: V) -> Unit) {
        val getter = javaClass.methods.firstOrNull {
            it.name == "get" + key.replaceFirstChar(Char::uppercase) && it.parameterCount == 0
        }
        previousValues[key] = getter?.invoke(this)
        watchers.getOrPut(key) { ArrayList() }.add(callback as (Any?, Any?) -> Unit)
    }

    /** Calls the property's watchers with the new and the previous value, when it changed. */
    fun `$componentWatchDispatch`(key: String, value: Any?) {
        val previous = previousValues[key]
        if (value == previous) return
        previousValues[key] = value
        watchers[key]?.forEach { it(value, previous) }
    }

    /** Host side: creates the native view and loads it. */
    fun mount() {
        `$init`()
        created()
        NVBeforeLoad()
        `$el` = NVLoad()
        NVLoaded()
        NVLayouted()
    }

    /** Host side: releases the native view. */
    fun unmount() {
        NVBeforeUnload()
        unmounted()
        NVUnloaded()
    }
}

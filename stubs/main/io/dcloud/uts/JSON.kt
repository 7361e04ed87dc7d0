/*
 * Stand-in for the uni-app host runtime (io.dcloud.uts), which no registry serves: JSON objects
 * and the JSON built-in, handed on to Gson. Not the host itself; only what the plug-ins call.
 */
package io.dcloud.uts

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializer

@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNotNull

open class UTSObject {
    override fun toString(): String = JSON.stringify(this)
}

/** A JSON object: values by key; subclasses add declared properties. */
open class UTSJSONObject {
    @Transient
    internal val entries = LinkedHashMap<String, Any?>()

    open operator fun get(key: String): Any? = entries[key]

    open operator fun set(key: String, value: Any?) {
        entries[key] = value
    }

    override fun toString(): String = JSON.stringify(this)
}

object JSON {
    private val plain = Gson()

    @PublishedApi
    internal val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(UTSJSONObject::class.java, JsonSerializer<UTSJSONObject> { src, _, context ->
            val tree = plain.toJsonTree(src).asJsonObject
            src.entries.forEach { (key, value) -> tree.add(key, context.serialize(value)) }
            tree
        })
        .create()

    /** Objects become UTSJSONObject, arrays UTSArray, numbers Number. */
    fun parse(text: String): Any? = toValue(JsonParser.parseString(text))

    @JvmName("parseType")
    inline fun <reified T> parse(text: String): T? = gson.fromJson(text, T::class.java)

    fun stringify(value: Any?): String = gson.toJson(value)

    private fun toValue(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonObject -> UTSJSONObject().also { obj ->
            element.asJsonObject.entrySet().forEach { (key, value) -> obj[key] = toValue(value) }
        }
        element.isJsonArray -> UTSArray<Any?>().also { array -> element.asJsonArray.forEach { array.add(toValue(it)) } }
        element.asJsonPrimitive.isNumber -> element.asDouble
        element.asJsonPrimitive.isBoolean -> element.asBoolean
        else -> element.asString
    }
}

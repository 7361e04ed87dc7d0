/*
 * Stand-in for the uni-app host runtime (io.dcloud.uts), which no registry serves: the JavaScript
 * built-ins that UTS code compiles to. Not the host itself; only what the plug-ins call.
 */
package io.dcloud.uts

import java.util.concurrent.CompletableFuture

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        System.err.println(args.joinToString(" "))
    }
}

open class UTSArray<E> : ArrayList<E> {
    constructor() : super()
    constructor(items: Collection<E>) : super(items)

    val length: Number
        get() = size

    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }
}

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray(items.asList())

/** JavaScript's Map: get and set by key. */
open class Map<K, V> : LinkedHashMap<K, V>() {
    operator fun set(key: K, value: V): Map<K, V> {
        put(key, value)
        return this
    }

    fun delete(key: K): Boolean {
        val had = containsKey(key)
        remove(key)
        return had
    }
}

open class UTSPromise<T>(internal val future: CompletableFuture<T>)

/** Runs the block off the caller's thread, as the host runs a UTS async function. */
fun <T> wrapUTSPromise(block: () -> T): UTSPromise<T> =
    UTSPromise(CompletableFuture.supplyAsync(block, UTSAndroid.ioExecutor))

open class UTSRegExp(source: String, flags: String) {
    /**
     * Flags other than i, m and g are dropped, so s, which in JavaScript lets a dot match line
     * breaks, has no effect here.
     */
    internal val regex = Regex(source, flags.mapNotNull {
        when (it) {
            'i' -> RegexOption.IGNORE_CASE
            'm' -> RegexOption.MULTILINE
            else -> null
        }
    }.toSet())
    internal val global = 'g' in flags
}

fun String.replace(regExp: UTSRegExp, replacement: String): String =
    if (regExp.global) regExp.regex.replace(this, replacement) else regExp.regex.replaceFirst(this, replacement)

/**
 * An empty separator yields "", "a", "b", "" for "ab" here, where JavaScript gives only "a" and
 * "b".
 */
fun String.split(separator: String): UTSArray<String> = UTSArray(split(separator, ignoreCase = false))

object Date {
    fun now(): Number = System.currentTimeMillis()
}

object Math {
    fun random(): Number = kotlin.random.Random.nextDouble()

    fun sqrt(x: Number): Number = kotlin.math.sqrt(x.toDouble())
}

fun numberEquals(a: Number?, b: Number?): Boolean =
    if (a == null || b == null) a == b else a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.plus(other: Number): Number = toDouble() + other.toDouble()

operator fun Number.minus(other: Number): Number = toDouble() - other.toDouble()

operator fun Number.times(other: Number): Number = toDouble() * other.toDouble()

operator fun Number.inc(): Number = toDouble() + 1

/** As JavaScript writes a number: integral values have no fraction. */
fun Number.toString(radix: Number): String {
    // For a radix outside 2 to 36, JavaScript throws a RangeError; here the whole part falls back
    // to base 10.
    val r = radix.toInt()
    val value = toDouble()
    if (value.isNaN() || value.isInfinite()) {
        return if (value.isNaN()) "NaN" else if (value > 0) "Infinity" else "-Infinity"
    }
    val abs = kotlin.math.abs(value)
    val whole = kotlin.math.floor(abs)
    val text = StringBuilder(java.lang.Long.toString(whole.toLong(), r))
    var fraction = abs - whole
    if (fraction > 0) {
        text.append('.')
        var digits = 0
        while (fraction > 0 && digits < 20) {
            fraction *= r
            val digit = fraction.toInt()
            text.append(Character.forDigit(digit, r))
            fraction -= digit
            digits++
        }
    }
    return if (value < 0) "-$text" else text.toString()
}

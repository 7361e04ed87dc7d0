/*
 * Declares an empty object in the same package, with no members.
 */
package uts.sdk.modules.wtNativeMap

object UtsGdMapComponentExternalSyntheticApiModelOutline0

/*
 * Pairs a latitude and longitude with its reverse-geocoded LocationAddressInfo. All three fields
 * are non-null, so every position carries an address object.
 */
package uts.sdk.modules.wtNativeMap

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class LocationInfo(
    @JsonNotNull open var latitude: Number,
    @JsonNotNull open var longitude: Number,
    @JsonNotNull open var reGeo: LocationAddressInfo
) : UTSObject()

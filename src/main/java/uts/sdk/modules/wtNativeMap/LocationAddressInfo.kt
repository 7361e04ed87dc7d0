/*
 * Plain UTS object holding a reverse-geocoded address as eight strings. Every field is marked
 * @JsonNotNull, so each part must be given a value even when it is unknown.
 */
package uts.sdk.modules.wtNativeMap

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class LocationAddressInfo(
    @JsonNotNull open var country: String,
    @JsonNotNull open var province: String,
    @JsonNotNull open var city: String,
    @JsonNotNull open var district: String,
    @JsonNotNull open var street: String,
    @JsonNotNull open var cityCode: String,
    @JsonNotNull open var address: String,
    @JsonNotNull open var poiName: String
) : UTSObject()

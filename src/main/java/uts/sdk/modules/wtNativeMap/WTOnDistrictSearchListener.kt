/*
 * Forwards each district search result to an optional lambda; with a null callback, results are
 * dropped without notice.
 */
package uts.sdk.modules.wtNativeMap

import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch

open class WTOnDistrictSearchListener : DistrictSearch.OnDistrictSearchListener {
	private var searchCallback: ((result: DistrictResult) -> Unit)?
	constructor(callback: ((result: DistrictResult) -> Unit)?){
		this.searchCallback = callback
	}
	override fun onDistrictSearched(result: DistrictResult){
		// This null check keeps a listener built without a callback usable.
		if(this.searchCallback != null)
			this.searchCallback!!(result)
	}
}

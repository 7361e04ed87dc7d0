/*
 * Copies a ServiceStatus's code and info into fields of a UTS JSON object when it is constructed.
 */
package uts.sdk.modules.wtObu

import com.aldaria.etcble.bean.ServiceStatus

import io.dcloud.uts.UTSJSONObject

class CmdTransferResult(status : ServiceStatus) : UTSJSONObject() {
    var ServiceCode : Int = status.serviceCode
    var ServiceInfo = status.serviceInfo
}

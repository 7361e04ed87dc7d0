package com.aldaria.etcble.bean;

/**
 * Result of an SDK call: ServiceCode 0 is success, any other value a failure described by
 * ServiceInfo.
 */
public class ServiceStatus {

    public int ServiceCode;
    public String ServiceInfo;

    public int getServiceCode() {
        return ServiceCode;
    }

    public String getServiceInfo() {
        return ServiceInfo;
    }

    public void setServiceCode(int serviceCode) {
        ServiceCode = serviceCode;
    }

    public void setServiceInfo(String serviceInfo) {
        ServiceInfo = serviceInfo;
    }
}

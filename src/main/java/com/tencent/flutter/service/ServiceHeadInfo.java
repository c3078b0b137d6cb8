/*
 * Header attached to service messages that names the service, an instance key and the method.
 * priority and launchMode hold the int codes defined in Priority and LaunchModel.
 */
package com.tencent.flutter.service;

public class ServiceHeadInfo {
    public String serviceKey;
    public String serviceName;
    public String methodName;
    public int priority;
    public int launchMode;

    /**
     * The parameter order here is name then key, the reverse of the five-argument constructor.
     * priority and launchMode stay 0, which is Priority.NORMAL and LaunchModel.AUTO_STOP.
     */
    public ServiceHeadInfo(String serviceName, String serviceKey, String methodName) {
        this.serviceKey = serviceKey;
        this.serviceName = serviceName;
        this.methodName = methodName;
    }

    public ServiceHeadInfo(String serviceKey, String serviceName, String methodName,
        int priority, int launchMode) {
        this.serviceKey = serviceKey;
        this.serviceName = serviceName;
        this.methodName = methodName;
        this.priority = priority;
        this.launchMode = launchMode;
    }

    @Override
    public String toString() {
        return "ServiceHeadInfo{" +
            "serviceKey='" + serviceKey + '\'' +
            ", serviceName='" + serviceName + '\'' +
            ", methodName='" + methodName + '\'' +
            ", priority=" + priority +
            ", launchMode=" + launchMode +
            '}';
    }
}

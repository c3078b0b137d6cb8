/*
 * Header carried in each channel message that names the target service and method; toString gives
 * a readable dump for logging.
 */
package com.tencent.flutter_core.service;

public class ServiceHeadInfo {

    /**
     * 服务标识
     */
    public String serviceKey;
    /**
     * 服务名称
     */
    public String serviceName;
    /**
     * 服务方法
     */
    public String methodName;
    /**
     * 优先级
     */
    public int priority;
    /**
     * 启动模式
     */
    public int launchMode;

    /**
     * Takes serviceName before serviceKey, the reverse of the five-argument constructor;
     * AccountChangedUtils passes AccountService as the name and AccountService1 as the key.
     * priority and launchMode stay 0.
     */
    public ServiceHeadInfo(String serviceName, String serviceKey, String methodName) {
        this.serviceKey = serviceKey;
        this.serviceName = serviceName;
        this.methodName = methodName;
    }

    public ServiceHeadInfo(String serviceKey, String serviceName, String methodName, int priority, int launchMode) {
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

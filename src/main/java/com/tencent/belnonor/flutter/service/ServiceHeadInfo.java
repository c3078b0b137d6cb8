/*
 * Holds the header sent with each service message: service name, method name, a key, and priority
 * and launch-mode numbers. AccountService dispatches on methodName, and toString renders all five
 * fields for its logs.
 */
package com.tencent.belnonor.flutter.service;

public class ServiceHeadInfo {
    /* 生命周期管理，通过唯一key区分 */
    public String serviceKey;
    /* 服务名称 */
    public String serviceName;
    /* 调用服务方法 */
    public String methodName;
    public int priority; //优先级
    public int launchMode; //启动方式，代表了生命周期

    public ServiceHeadInfo(String serviceKey,String serviceName , String methodName , int priority , int launchMode){
        this.serviceKey = serviceKey;
        this.serviceName = serviceName;
        this.methodName = methodName;
        this.priority = priority;
        this.launchMode = launchMode;
    }

    /**
     * Takes serviceName before serviceKey, the reverse of the five-argument constructor; priority
     * and launchMode stay 0.
     */
    public ServiceHeadInfo(String serviceName , String serviceKey , String methodName){
        this.serviceKey = serviceKey;
        this.serviceName = serviceName;
        this.methodName = methodName;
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

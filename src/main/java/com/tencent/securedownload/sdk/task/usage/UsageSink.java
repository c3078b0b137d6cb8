/*
 * Sink that SoftUseController forwards to: report records one feature use with optional extra
 * values, and flush is what SoftUseController.upload calls.
 */
package com.tencent.securedownload.sdk.task.usage;

/**
 * 软件使用信息上报接口
 */
public interface UsageSink {
    void report(int featureId, String paramValues);
    void flush();
}

/*
 * Empty interface declaring no methods, so implementing it adds no obligations.
 */
package com.tencent.turingfd.sdk.qps;

public interface QpsCallback {
}

/*
 * Empty interface with no methods; implementing it adds no obligations.
 */
package com.tencent.turingfd.sdk.qps;

public interface QpsMarker {
}

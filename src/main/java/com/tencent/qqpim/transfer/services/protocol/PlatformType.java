/*
 * Peer platform kinds; RequestInfo.fromTransferInfo copies a peer's value into platform.
 */
package com.tencent.qqpim.transfer.services.protocol;

/**
 * 平台类型
 *
 */
public enum PlatformType {
    ANDROID,
    IOS,
    WP,
    OTHER,
}

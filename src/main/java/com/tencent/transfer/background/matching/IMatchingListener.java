/*
 * Pairing outcome callbacks: ssid and port on success, otherwise an integer error code.
 */
package com.tencent.transfer.background.matching;

public interface IMatchingListener {
    void matchSucc(String ssid, int port);

    void matchFail(int errorCode);
}

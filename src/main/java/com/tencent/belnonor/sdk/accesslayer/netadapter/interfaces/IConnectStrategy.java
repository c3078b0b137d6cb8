/*
 * Connection strategy: gives an AccEntry address, stores a file server entry, marks the begin and
 * finish of a connection, and reports the connect time.
 */
package com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces;

import com.tencent.belnonor.sdk.sync.datasync.dhw.AccEntry;

/**
 * 连接策略接口
 */
public interface IConnectStrategy {

    public AccEntry getAddr();

    public void saveFileServerAddr(AccEntry entry);

    public void beginConnect();

    public void finishConnect();

    public int getConnectTime();

}

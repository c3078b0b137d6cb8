package com.tencent.transfer.sdk.access;

import android.os.Message;

/**
 * Observer of a transfer logic: gets every message the logic reports, e.g. a TransferStatusMsg in
 * obj, or a connection event in what.
 */
public interface ILogicObsv {
    void notifyMessage(Message msg);
}

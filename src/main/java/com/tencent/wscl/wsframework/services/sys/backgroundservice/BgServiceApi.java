/*
 * Client API: register listeners per what value, send messages to the background service, and
 * disconnect.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.os.Message;

import java.util.List;

public interface BgServiceApi {
    void registerListener(MessageListener listener, List<Integer> what);

    void unregisterListener(MessageListener listener);

    boolean sendMessage(Message message);

    void disconnect();
}

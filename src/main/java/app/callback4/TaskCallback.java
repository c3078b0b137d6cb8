/*
 * Listener for task events: the name, the timeout, the completion time, the protocol config list
 * and each received message.
 */
package app.callback4;

import app.config4.ProtocolConfig;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import java.util.List;

public interface TaskCallback {

    void onTaskName(String name);

    void onTaskTimeout(long timeout);

    void onTaskDone(long time);

    void onTaskList(List<ProtocolConfig> list);

    void onMessage(PMessage message);
}

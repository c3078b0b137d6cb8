/*
 * Receives a task's messages, its status updates and its end.
 */
package sdk.transfer.callback;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

public interface TaskListener {
    /**
     * 同步事件.
     */
    void onMessage(PMessage msg);

    /**
     * 进度事件.
     */
    void onStatus(String phase, String state, int progress);

    /**
     * 任务结束事件.
     */
    void onFinished();
}

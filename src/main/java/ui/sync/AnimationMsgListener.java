/*
 * Callback through which an implementer receives animation Message objects.
 */
package ui.sync;

import android.os.Message;

/**
 * Animation消息监听器<br>
 */
public interface AnimationMsgListener {

    void notifyAnimationMsg(Message message);
}

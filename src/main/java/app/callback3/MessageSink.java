package app.callback3;

import android.os.Handler;

/**
 * Both methods post through the Android Handler they are given. postPacket also carries an action
 * byte.
 */
public interface MessageSink {
    void postText(Handler handler, String text);

    void postPacket(Handler handler, String pMessage_EVENT_SOURCE, String pMessage_PAIR_ONE,
            byte pMessage_EVENT_ACTION, String data, int pMessage_PAIR_TWO);
}

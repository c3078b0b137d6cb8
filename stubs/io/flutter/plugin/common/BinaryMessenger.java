// Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter engine (not served by any
// registry). Carries encoded messages between the channels of one engine by channel name.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {

    /** Sends a message on the named channel, not expecting a reply. */
    void send(String channel, ByteBuffer message);

    /** Sends a message on the named channel; callback gets the reply (null when nobody answers). */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets the handler of the named channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}

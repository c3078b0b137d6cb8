// Stand-in for io.flutter.embedding.engine.dart.DartExecutor of the Flutter engine (not served by
// any registry). No Dart code runs: a message sent on a channel goes to the handler set on that
// channel name on the Java side; with no handler it is dropped and a waiting reply gets null.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {

    private static final BinaryReply NO_REPLY = new BinaryReply() {
        @Override
        public void reply(ByteBuffer reply) {
        }
    };

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        handler.onMessage(message, callback == null ? NO_REPLY : callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}

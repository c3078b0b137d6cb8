// Stand-in for io.flutter.plugin.common.MessageCodec of the Flutter engine (not served by any
// registry).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {

    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}

// Stand-in for com.idlefish.flutterboost.FlutterBoostPlugin of Flutter Boost (not served by any
// registry): sends events on the "flutter_boost" channel of the engine; with no Dart side only a
// Java handler set on that channel receives them.
package com.idlefish.flutterboost;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterBoostPlugin {

    private final MethodChannel methodChannel;

    FlutterBoostPlugin(BinaryMessenger messenger) {
        methodChannel = new MethodChannel(messenger, "flutter_boost");
    }

    public void sendEvent(String name, Map args) {
        Map<String, Object> event = new HashMap<>();
        event.put("name", name);
        event.put("arguments", args);
        methodChannel.invokeMethod("__event__", event);
    }
}

// Stand-in for io.flutter.plugin.common.MethodChannel of the Flutter engine (not served by any
// registry). Calls travel through the messenger as JSON {"method", "args"} (as Flutter's JSON
// method codec does); there is no Dart side, so a call reaches the handler set on the same channel
// name, if any.
package io.flutter.plugin.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;

public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sends a call on this channel, not expecting a result. */
    public void invokeMethod(String method, Object arguments) {
        JSONObject call = new JSONObject();
        try {
            call.put("method", method);
            call.put("args", JSONUtil.wrap(arguments));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid method call: " + method, e);
        }
        messenger.send(name, StringCodec.INSTANCE.encodeMessage(call.toString()));
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, final BinaryMessenger.BinaryReply reply) {
                MethodCall call;
                try {
                    JSONObject json = new JSONObject(StringCodec.INSTANCE.decodeMessage(message));
                    call = new MethodCall(json.getString("method"), JSONUtil.unwrap(json.opt("args")));
                } catch (JSONException | NullPointerException e) {
                    reply.reply(null);
                    return;
                }
                handler.onMethodCall(call, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(StringCodec.INSTANCE.encodeMessage(new JSONArray().put(JSONUtil.wrap(result)).toString()));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(StringCodec.INSTANCE.encodeMessage(new JSONArray().put(JSONUtil.wrap(errorCode))
                                .put(JSONUtil.wrap(errorMessage)).put(JSONUtil.wrap(errorDetails)).toString()));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}

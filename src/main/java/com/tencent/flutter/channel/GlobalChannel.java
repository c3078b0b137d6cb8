/*
 * Lazily created singleton that owns the two channels Flutter uses to reach native code. The
 * string message channel named GlobalChannel carries JSON messages, which are routed to a service
 * by their headInfo. The method channel named local_log hands each call to FlutterLogHelper. Until
 * init is given the engine's messenger, sendMessage does nothing, and FlutterModule calls init
 * from onEngineCreated. GlobalServiceConfig.init runs before either handler is set, so serviceMap
 * is filled before any message can arrive.
 */
package com.tencent.flutter.channel;

import android.util.Log;

import com.tencent.flutter.json.NativeJsonUtils;
import com.tencent.flutter.log.FlutterLogHelper;
import com.tencent.flutter.service.GlobalServiceConfig;
import com.tencent.flutter.service.IBaseService;
import com.tencent.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONUtil;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

/**
 * FLTT 全局通道
 */
public class GlobalChannel {

    private static final String TAG = "GlobalChannel";

    private static final String GlobalBaseChannelName = "GlobalChannel";
    private static final String GlobalLogChannelName = "local_log";

    private MethodChannel methodChannel;
    private BasicMessageChannel<String> basicMessageChannel;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile GlobalChannel mInstance;

    public static GlobalChannel getInstance() {
        if (mInstance == null) {
            synchronized (GlobalChannel.class) {
                if (mInstance == null) {
                    mInstance = new GlobalChannel();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each call builds new channels on the given messenger and overwrites both fields.
     */
    public void init(BinaryMessenger messenger) {
        GlobalServiceConfig.init();
        basicMessageChannel = new BasicMessageChannel<String>(messenger, GlobalBaseChannelName, StringCodec.INSTANCE);
        basicMessageChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<String>() {
            @Override
            public void onMessage(String data, BasicMessageChannel.Reply<String> reply) {
                // For a String, JSONUtil.unwrap returns the same text, so json is the raw message
                // body.
                String json = (String) JSONUtil.unwrap(data);
                Log.i(TAG, "onMessage json: " + json);
                ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
                // If the header can't be parsed, the message is only logged and reply is never
                // called, so the Dart sender gets no answer.
                if (headInfo != null) {
                    serviceDist(headInfo, json, reply);
                } else {
                    Log.i(TAG, "headInfo is null: ");
                }
            }
        });

        methodChannel = new MethodChannel(messenger, GlobalLogChannelName);
        // Every call on local_log goes to FlutterLogHelper, and the result is answered with null.
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                FlutterLogHelper.print(methodCall);
                result.success(null);
            }
        });
    }

    /**
     * The service is picked by headInfo.serviceName and gets the whole JSON plus the reply. An
     * unknown name gets a null reply.
     */
    private void serviceDist(ServiceHeadInfo headInfo, String json, BasicMessageChannel.Reply<String> reply) {
        String serviceName = headInfo.serviceName;
        IBaseService service = GlobalServiceConfig.serviceMap.get(serviceName);
        if (service != null) {
            service.onMessageBack(json, reply);
        } else {
            reply.reply(null);
        }
    }

    /**
     * This is a one-way send to Dart with no reply handler. Before init the channel field is null,
     * and the message is dropped.
     */
    public void sendMessage(String message) {
        if (basicMessageChannel != null) {
            basicMessageChannel.send(message);
        }
    }
}

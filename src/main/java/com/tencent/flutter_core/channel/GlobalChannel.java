/*
 * Owns the two Flutter platform channels shared with Dart. On the string message channel, each
 * JSON message is routed by the serviceName in its headInfo to a service in
 * GlobalServiceConfig.serviceMap. On the method channel, Dart log calls become Android log lines.
 * init must run with a messenger before sendMessage has any effect. One lazily created instance is
 * shared across the process.
 */
package com.tencent.flutter_core.channel;

import android.util.Log;

import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.log.FlutterLogHelper;
import com.tencent.flutter_core.service.GlobalServiceConfig;
import com.tencent.flutter_core.service.IBaseService;
import com.tencent.flutter_core.service.ServiceHeadInfo;
import com.tencent.wscl.wslib.platform.Logger;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONUtil;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

public class GlobalChannel {
    private static final String GlobalBaseChannelName = "GlobalChannel";
    private static final String GlobalLogChannelName = "local_log";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile GlobalChannel mInstance = null;
    private BasicMessageChannel<String> basicMessageChannel;
    private MethodChannel methodChannel;
    private static final String TAG = "GlobalChannel";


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

    public void init(BinaryMessenger binaryMessenger) {
        // The service map is filled before the handler is installed, so a message that arrives at
        // once can already find its service.
        GlobalServiceConfig.init();
        basicMessageChannel = new BasicMessageChannel<>(binaryMessenger, GlobalBaseChannelName, StringCodec.INSTANCE);
        basicMessageChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<String>() {
            @Override
            public void onMessage(String arguments, BasicMessageChannel.Reply<String> reply) {
                // The payload arrives as a JSON string; unwrap passes a String through unchanged,
                // so the cast holds.
                String json = (String) JSONUtil.unwrap(arguments);
                Log.i(TAG, "onMessage json: " + json);
                ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
                if (headInfo != null) {
                    serviceDist(headInfo, json, reply);
                } else {
                    Log.i(TAG, "headInfo is null: ");
                }
            }
        });

        methodChannel = new MethodChannel(binaryMessenger, GlobalLogChannelName);

        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // 获得 Log 日志回调
                FlutterLogHelper.print(call);
                // Answers success(null) for every call, including method names that
                // FlutterLogHelper ignores.
                result.success(null);
            }
        });
    }

    private void serviceDist(ServiceHeadInfo headInfo, String json, BasicMessageChannel.Reply<String> reply) {
        String serviceName = headInfo.serviceName;
        IBaseService baseService = GlobalServiceConfig.serviceMap.get(serviceName);
        // An unknown serviceName gets a null reply.
        if (baseService != null) {
            // The reply is handed on, so answering it is left to the service.
            baseService.onMessageBack(json, reply);
        } else {
            reply.reply(null);
        }
    }

    public void sendMessage(String message) {
        Logger.i(TAG, "sendMessage : " + message);
        // The field is null until init has run, so earlier messages are dropped; send is made
        // without a reply callback.
        if (basicMessageChannel != null) {
            basicMessageChannel.send(message);
        }
    }
}

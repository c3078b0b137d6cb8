/*
 * Bridges Dart and native code over two channels once init has been given the engine's Dart
 * executor. String messages on the base channel must carry a headInfo object; its serviceName
 * picks a handler from GlobalServiceConfig.serviceMap, which then replies itself, while unknown
 * services get a null reply. Calls on the log channel are forwarded to FlutterLogHelper and
 * answered with success. sendMessage pushes strings the other way and is skipped until init has
 * run.
 */
package com.tencent.belnonor.flutter.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.log.FlutterLogHelper;
import com.tencent.belnonor.flutter.service.GlobalServiceConfig;
import com.tencent.belnonor.flutter.service.IBaseService;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONUtil;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

public class GlobalChannel {
    private static final String TAG = "GlobalChannel";

    /**
     * volatile together with the double-checked lock in getInstance ensures at most one instance
     * is created and other threads see it fully built.
     */
    private static volatile GlobalChannel mInstance = null;
    private static final String GlobalBaseChannelName = "GlobalChannel";
    private static final String GlobalLogChannelName = "local_log";

    private BasicMessageChannel<String> basicMessageChannel;
    private MethodChannel methodChannel;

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
     * Fills the service configuration before the handlers are installed, so lookups in serviceDist
     * see it; calling init again creates new channels under the same names.
     */
    public void init(BinaryMessenger dartExecutor) {
        GlobalServiceConfig.init();
        basicMessageChannel = new BasicMessageChannel<>(dartExecutor, GlobalBaseChannelName, StringCodec.INSTANCE);
        basicMessageChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<String>() {
            @Override
            public void onMessage(String o, @NonNull final BasicMessageChannel.Reply<String> reply) {
                //服务消息分发
                String json = (String) JSONUtil.unwrap(o);
                Log.i(TAG, "onMessage json: " + json);
                // A message without a complete headInfo gets no reply at all; it is only logged.
                ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
                if (headInfo != null) {
                    serviceDist(headInfo, json, reply);
                } else {
                    Log.i(TAG, "headInfo is null: ");
                }
            }
        });
        methodChannel = new MethodChannel(dartExecutor, GlobalLogChannelName);
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                FlutterLogHelper.print(call);
                // Completes the Dart-side call with null once the log line has been written.
                result.success(null);
            }
        });
    }

    /**
     * 事件分发，提供多服务
     *
     * @param headInfo ServiceHeadInfo
     * @param json     json
     * @param reply    回调
     */
    private void serviceDist(ServiceHeadInfo headInfo, String json, final BasicMessageChannel.Reply<String> reply) {
        String serviceName = headInfo.serviceName;
        // Lookup is by serviceName alone; for example, a headInfo naming a service absent from
        // serviceMap is answered with null, so the Dart-side send still completes.
        IBaseService service = GlobalServiceConfig.serviceMap.get(serviceName);
        if (service != null) {
            service.onMessageBack(json, reply);
        } else {
            reply.reply(null);
        }
    }

    public void sendMessage(String message) {
        if (basicMessageChannel != null) {
            basicMessageChannel.send(message);
        }
    }

}

/*
 * Serves the requestShark message from Flutter by forwarding an encoded JCE request through
 * EventBus and returning the response bytes. The request bytes arrive as an integer list. They are
 * converted to bytes and read into the request struct that JceBinderUtil picks for the command
 * number, and a response struct for the same command goes to EventBus. When EventBus finishes, the
 * response becomes an integer list with the return code and is replied on the main thread. send
 * and requestShark do nothing.
 */
package com.tencent.flutter_core.service.shark;

import android.util.Log;

import com.qq.taf.jce.PrileLia;
import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.service.IBaseService;
import com.tencent.flutter_core.service.ServiceHeadInfo;
import com.tencent.flutter_core.service.shark.jce.JceBinderUtil;
import com.tencent.tmf.shark.api.x_2;
import com.tencent.wscl.wslib.common.ByteArrayUtils;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

import sharkclient.EventBus;
import sharkclient.JceResponseCallback;

import app.util4.MainThread2;

public class SharkService implements IBaseService, ISharkService {
    public static final String TAG = "LocalSharkService";

    @Override
    public void send(String jsonData) {

    }

    @Override
    public void onMessageBack(final String jsonData, final BasicMessageChannel.Reply<String> reply) {
        final ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(jsonData);
        // A message without a header, or with any method other than requestShark, gets no reply.
        if (headInfo == null) {
            return;
        }
        Log.i(TAG, "headInfo: " + headInfo.toString());
        String methodName = headInfo.methodName;
        if (methodName.equals("requestShark")) {
            handleCustom(jsonData, headInfo, reply);
        }

    }

    @Override
    public void requestShark(SharkJceInfo jceInfo, SharkReqInfo reqInfo) {

    }

    private void handleCustom(String jsonData, final ServiceHeadInfo headInfo, final BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "json: " + jsonData);
        SharkReqInfo params = NativeJsonUtils.fromJson(jsonData, SharkReqInfo.class);
        // The request and response structs are both chosen by the same cmd, so the JSON's cmd must
        // match the encoded bytes.
        PrileLia request = JceBinderUtil.getReq(params.jceInfo.cmd);
        // An empty or null byte list yields a null request, which is passed to EventBus as is.
        PrileLia prileLia = byteArray2PrileLia(ByteArrayUtils.toBytes(params.reqBuffer), request);
        PrileLia response = JceBinderUtil.getResp(params.jceInfo.cmd);

        EventBus.getInstance().request(params.jceInfo.cmd, prileLia, response, new JceResponseCallback() {
            @Override
            public void onFinish(int cmd, int subCmd, int retCode, int busiRetCode, PrileLia response) {
                SharkRespInfo sharkRespInfo = new SharkRespInfo();
                // A null response gives an empty list. Otherwise the struct is encoded with UTF-8
                // and each byte becomes one list entry.
                sharkRespInfo.respBuffer = response == null ? new ArrayList<>() : ByteArrayUtils.toIntList(response.toByteArray("UTF-8"));
                // Only retCode is returned to Flutter; subCmd and busiRetCode are not forwarded.
                sharkRespInfo.errorCode = retCode;
                String jsonBack = NativeJsonUtils.toJson(new RequestSharkMethod(headInfo, sharkRespInfo));
                final String encodeJson = (String) io.flutter.plugin.common.JSONUtil.wrap(jsonBack);
                callback(reply, encodeJson);
                Log.i(TAG, "jsonBack: " + jsonBack);
            }
        });
    }

    private static PrileLia byteArray2PrileLia(byte[] buffer, PrileLia objectToFill) {
        // Null or empty input returns null without touching objectToFill.
        if (buffer == null || buffer.length == 0) {
            return null;
        }
        PrileLia result = x_2.a(buffer, objectToFill, false);
        return result;
    }

    private void callback(final BasicMessageChannel.Reply<String> reply, final String encodeJson) {
        // Posting to the main thread sends the reply there, whatever thread EventBus calls back
        // on.
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                reply.reply(encodeJson);
            }
        });
    }
}

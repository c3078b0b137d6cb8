/*
 * Carries raw JCE requests from Flutter over the Shark network layer and returns the raw response.
 * onMessageBack accepts only methodName requestShark. handleCustom looks up the request and
 * response structs by cmd, turns reqBuffer into the request struct, and hands both to
 * SharkNetworkManager. Its callback re-encodes the filled response as an int list with the error
 * code, wraps it with the original head info in RequestSharkMethod, and replies on the main
 * thread.
 */
package com.tencent.belnonor.flutter.service.shark;

import com.tencent.tmf.shark.api.x_2;

import android.util.Log;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.service.IBaseService;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import app.recommend.fetch.SharkNetworkManager;

import app.util4.MainThread2;

import fragments.ByteArrayUtil;

import app.recommend.fetch.ResponseCallback;

public class SharkService implements IBaseService, ISharkService {
    public static final String TAG = "LocalSharkService";

    @Override
    public void send(String json) {

    }

    @Override
    public void onMessageBack(String json, BasicMessageChannel.Reply<String> reply) {

        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        if (null != headInfo) {
            Log.i(TAG, "headInfo: " + headInfo.toString());
            String methodName = headInfo.methodName;
            // Any other methodName, or a null head info, gets no reply.
            if (methodName.equals("requestShark")) {
                handleCustom(json, headInfo, reply);
            }
        }

    }

    @Override
    public void requestShark(SharkJceInfo jceInfo, SharkReqInfo sharkReqInfo) {

    }

    private void handleCustom(String json, final ServiceHeadInfo headInfo, final BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "json: " + json);
        final SharkReqInfo sharkReqInfo = NativeJsonUtils.fromJson(json, SharkReqInfo.class);
        // jceInfo must be present. A cmd unknown to PrileLiaFactory gives null request and
        // response structs.
        PrileLia request = PrileLiaFactory.getReq(sharkReqInfo.jceInfo.cmd);
        byte[] bytes = ByteArrayUtil.toByteArray(sharkReqInfo.reqBuffer);
        PrileLia prileLia = byteArray2PrileLia(bytes, request);
        PrileLia response = PrileLiaFactory.getRes(sharkReqInfo.jceInfo.cmd);
        SharkNetworkManager.getInstance().sendRequestWithCallback(sharkReqInfo.jceInfo.cmd, prileLia, response, new ResponseCallback() {
            @Override
            public void onFinish(int cmdId, int seqNo, int errorCode, int retCode, PrileLia resPrileLia) {
                SharkRespInfo sharkRespInfo=new SharkRespInfo();
                // A null response struct becomes an empty list, so Flutter always receives a
                // buffer; retCode and seqNo are not forwarded, only errorCode.
                List<Integer> buffer= resPrileLia==null ? new ArrayList<>() :ByteArrayUtil.toIntList(resPrileLia.toByteArray("UTF-8"));
                sharkRespInfo.respBuffer = buffer;
                sharkRespInfo.errorCode=errorCode;
                RequestSharkMethod sharkMethod = new RequestSharkMethod(headInfo, sharkRespInfo);
                String jsonBack = NativeJsonUtils.toJson(sharkMethod);
                String encodejsonBack = (String) JSONUtil.wrap(jsonBack);
                callback(reply, encodejsonBack);
                Log.i(TAG, "jsonBack: " + jsonBack);
            }
        });

    }

    private static PrileLia byteArray2PrileLia(byte[] resultBuffer, PrileLia prileLia) {
        // A null or empty buffer returns null without calling x_2.a, so a command with no request
        // body is sent with a null request struct; otherwise the bytes and the struct from getReq
        // go to x_2.a and its result is sent.
        if (null == resultBuffer || resultBuffer.length == 0) {
            return null;
        }
        return x_2.a(resultBuffer, prileLia, false);
    }
    /**
     * Posts reply.reply to the main thread so the reply is sent there, whatever thread ran
     * onFinish.
     */
    private void callback(BasicMessageChannel.Reply<String> reply, final String encodeJson) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reply.reply(encodeJson);
            }
        });
    }
}

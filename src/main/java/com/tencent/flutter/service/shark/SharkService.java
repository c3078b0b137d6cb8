/*
 * Serves the requestShark call from Flutter. The message is parsed into a SharkReqInfo, its
 * Integer buffer is decoded into the request struct that PrileLiaFactory picks for jceInfo.cmd,
 * and that struct is sent with an empty response struct through JceRequestDispatcher. The
 * dispatcher's callback turns the response struct back into an Integer list, packs it with the
 * error code and the original head info into a RequestSharkMethod, and posts the JSON reply. Null
 * head info or any other methodName gets no reply.
 */
package com.tencent.flutter.service.shark;

import com.tencent.tmf.push.util.JceSerializer;

import android.util.Log;

import com.qq.taf.jce.PrileLia;
import com.tencent.flutter.json.NativeJsonUtils;
import com.tencent.flutter.service.IBaseService;
import com.tencent.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;

import sharkrequest.JceCallback;
import sharkrequest.JceRequestDispatcher;

import app.util4.MainThread2;

import byteconvert.ByteArrayConverter;

public class SharkService implements IBaseService, ISharkService {

    public static final String TAG = "LocalSharkService";

    /**
     * Left empty; this service only answers incoming messages.
     */
    @Override
    public void send(String message) {

    }

    @Override
    public void onMessageBack(final String message, final BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(message);
        if (headInfo == null)
            return;
        Log.i(TAG, "headInfo: " + headInfo.toString());
        String methodName = headInfo.methodName;
        if (methodName.equals("requestShark")) {
            handleCustom(message, headInfo, reply);
        }
    }

    private void handleCustom(final String json, final ServiceHeadInfo headInfo, final BasicMessageChannel.Reply<String> reply) {

        Log.i(TAG, "json: " + json);
        SharkReqInfo requestReqInfo = (SharkReqInfo) NativeJsonUtils.fromJson(json, SharkReqInfo.class);

        PrileLia reqStruct = PrileLiaFactory.getReq(requestReqInfo.jceInfo.cmd);

        // An empty or null reqBuffer makes byteArray2PrileLia return null, which replaces the
        // factory's struct, so null is what gets sent.
        reqStruct = byteArray2PrileLia(ByteArrayConverter.toByteArray(requestReqInfo.reqBuffer), reqStruct);

        PrileLia respStruct = PrileLiaFactory.getRes(requestReqInfo.jceInfo.cmd);

        JceRequestDispatcher.getInstance().send(requestReqInfo.jceInfo.cmd, reqStruct, respStruct, new JceCallback() {
            @Override
            public void onFinish(int cmd, int qbid, int errorCode, int retryCnt, PrileLia respStruct) {
                SharkRespInfo resp = new SharkRespInfo();
                // A null respStruct yields an empty respBuffer; otherwise the struct is encoded
                // with UTF-8 strings and converted to an Integer list, so Dart always receives a
                // list next to errorCode.
                resp.respBuffer = (respStruct == null ? new ArrayList<Integer>() : ByteArrayConverter.toIntList(respStruct.toByteArray("UTF-8")));
                resp.errorCode = errorCode;
                String jsonBack = NativeJsonUtils.toJson(new RequestSharkMethod(headInfo, resp));

                final String encodeMessage = (String) JSONUtil.wrap(jsonBack);
                callback(reply, encodeMessage);
                Log.i(TAG, "jsonBack: " + jsonBack);
            }
        });
    }

    /**
     * Empty; requests reach the dispatcher through onMessageBack instead.
     */
    @Override
    public void requestShark(SharkJceInfo jceInfo, SharkReqInfo reqInfo) {

    }

    /**
     * Returns null for a null or empty buffer without touching prileLia.
     */
    private static PrileLia byteArray2PrileLia(byte[] buffer, PrileLia prileLia) {
        if (buffer == null || buffer.length == 0)
            return null;
        return JceSerializer.deserialize(buffer, prileLia, false);
    }

    /**
     * Reply.reply runs inside a runnable posted through MainThread2.runOnMainThread rather than on
     * the thread that called onFinish.
     */
    private void callback(final BasicMessageChannel.Reply<String> reply, final String message) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reply.reply(message);
            }
        });
    }
}

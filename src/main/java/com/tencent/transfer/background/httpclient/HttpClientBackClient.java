/*
 * Sends the transfer protocol's HTTP requests through a background server and hands the decoded
 * replies to a listener. Each request method wraps its struct in an HttpPackage tagged with an odd
 * type code (1, 3, 5, 7, 9 or 11) and queues it with sendMessageToServer. HttpClientBackServer
 * encrypts and posts that package, and the outcome comes back in handleBackgroundMessage. There
 * the outer package is decrypted and its inner data decoded into the reply struct that matches the
 * request type. setUrl and setListener should be called first: requests go to the stored url, and
 * replies are dropped while no listener is set.
 */
package com.tencent.transfer.background.httpclient;

import android.os.Message;

import com.qq.taf.jce.PrileLia;
import com.tencent.transfer.background.httpserver.HttpPackageUtil;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;

import java.util.ArrayList;

import transferhttp.AsReceiverInfoRequest;
import transferhttp.AsReceiverInfoRespone;
import transferhttp.CloseApConnectRequest;
import transferhttp.HttpPackage;
import transferhttp.OptionalRequest;
import transferhttp.ReceiverEixtRequest;
import transferhttp.ReceiverIsAcceptRequest;
import transferhttp.SdcardInfo;
import transferhttp.SenderAskToSendRequest;
import transferhttp.SenderAskToSendRespone;

/**
 * @ClassName: HttpClientBackClient
 * @Description: http client
 */
public class HttpClientBackClient extends BackgroundClient implements IHttpClient {
    protected static final String TAG = "HttpClientBackClient";
    /**
     * Receives every reply; while it is null, handleHttpMessage discards incoming messages without
     * decoding them.
     */
    private IConnectHttpClientListener listener = null;
    /**
     * Target of every request; null until setUrl is called.
     */
    private String url ;

    /**
     * HttpClientBackServer copies the HTTP service message's what into arg1 before forwarding, so
     * that is the result code read here; any other value is ignored.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        // arg1: 1 = request succeeded, 2 = request failed
        switch (msg.arg1) {
            case 1:
                handleHttpMessage(true, msg);
                break;
            case 2:
                handleHttpMessage(false, msg);
                break;

            default:
                break;
        }
    }

    /**
     * Decoding has two layers: unPack decrypts msg.obj into the outer HttpPackage, then
     * unPackNoDecrypt reads pkg.data, which the peer serialized without encryption. On failure
     * nothing is decoded and the listener gets a freshly constructed, unfilled struct. The return
     * values of both unpack calls are ignored, so the listener always receives the objects created
     * here.
     */
    private void handleHttpMessage(boolean isSucc, Message msg) {
        if (null != listener) {
            HttpPackage pkg = new HttpPackage();
            if (isSucc) {
                HttpPackageUtil.unPack((byte[]) msg.obj, pkg);
            }

            // arg2 carries the request type that was sent
            switch (msg.arg2) {
                case 1:
                    AsReceiverInfoRespone asReceiverInfoRespone = new AsReceiverInfoRespone();
                    if (isSucc) {
                        HttpPackageUtil.unPackNoDecrypt(pkg.data, asReceiverInfoRespone);
                    }
                    listener.asReceiverInfoRespone(isSucc, asReceiverInfoRespone);
                    break;
                // Exit and accept replies carry nothing the listener needs, so only the flag is
                // passed.
                case 3:
                    listener.receiverExitRespone(isSucc);
                    break;
                case 5:
                    SenderAskToSendRespone senderAskToSendRespone = new SenderAskToSendRespone();
                    if (isSucc) {
                        HttpPackageUtil.unPackNoDecrypt(pkg.data, senderAskToSendRespone);
                    }
                    listener.senderAskToSendRespone(isSucc, senderAskToSendRespone);
                    break;
                case 7:
                    listener.receiverIsAcceptRespone(isSucc);
                    break;
                // The peer answers a close request (type 9) with a ReceiverEixtRequest holding its
                // device name, so that struct is decoded here.
                case 9:
                    ReceiverEixtRequest receiverEixtRequest = new ReceiverEixtRequest();
                    if (isSucc) {
                        HttpPackageUtil.unPackNoDecrypt(pkg.data, receiverEixtRequest);
                    }
                    listener.closeApConnectRespone(isSucc, receiverEixtRequest);
                    break;
                // The reply to optionalRequest (type 11) has no case, so it is dropped.
                default:
                    break;
            }
        }
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setListener(IConnectHttpClientListener listener) {
        this.listener = listener;
    }


    @Override
    public void asReceiverInfoRequest(String deviceName, String userEntity, int isNeedRootInfo,
            SdcardInfo sdcardInfo, int connectType) {
        AsReceiverInfoRequest asReceiverInfoRequest = new AsReceiverInfoRequest(deviceName,
                userEntity, isNeedRootInfo, sdcardInfo, connectType);
        request(this.url, 1, asReceiverInfoRequest);
    }

    @Override
    public void receiverExitRequest(String name, String desc) {
        ReceiverEixtRequest receiverEixtRequest = new ReceiverEixtRequest(name, desc);
        request(this.url, 3,  receiverEixtRequest);

    }

    /**
     * The struct's constructor takes hiddenFileTaskInfo before desc, which differs from this
     * method's parameter order.
     */
    @Override
    public void senderAskToSendRequest(String name, String desc,
            ArrayList hiddenFileTaskInfo, int taskTotalCount) {
        SenderAskToSendRequest senderAskToSendRequest = new SenderAskToSendRequest(
                name, hiddenFileTaskInfo, desc, taskTotalCount);
        request(this.url, 5, senderAskToSendRequest);
    }

    @Override
    public void receiverIsAcceptRequest(boolean accept, String addr,
            int port, int connectType) {
        ReceiverIsAcceptRequest receiverIsAcceptRequest = new ReceiverIsAcceptRequest(accept, addr,
                port, connectType);
        request(this.url, 7, receiverIsAcceptRequest);

    }

    @Override
    public void closeApConnectRequest(String name, String desc) {
        CloseApConnectRequest closeApConnectRequest = new CloseApConnectRequest(name, desc);
        request(this.url, 9, closeApConnectRequest);

    }

    @Override
    public void optionalRequest(int connectType) {
        // Only connectType carries a caller value; the other fields are fixed zeros, empty strings
        // and an empty byte array.
        OptionalRequest optionalRequest = new OptionalRequest(connectType, 0, 0, "", "", new byte[0]);
        request(this.url, 11, optionalRequest);

    }

    /**
     * Serializes the inner struct here without encryption; HttpClientBackServer later encrypts the
     * whole HttpPackage with HttpPackageUtil.pack. The shared cached PackageInfo identifies this
     * device in every package.
     */
    private void request(String url, int type, PrileLia struct) {
        LogUtil.i(TAG, "http client req url = " + url + " type = " + type);
        HttpPackage pkg = new HttpPackage(HttpPackageUtil.getPackageInfo(), type, struct.toByteArray());
        // The type is kept beside the package so the server can pass it to HttpService.sendRequest
        // together with the url.
        sendMessageToServer(0, new HttpClientRequestParam(type, url, pkg));
    }
}

/*
 * Sends the list of installed package names, together with device info, as one network request
 * whose response is ignored.
 */
package app.obterel.request;

import BELNONOR.PackageListReq;
import BELNONOR.PackageListResp;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 发送用户手机上的软件包信息到网络
 */
public class PackageListUploader {
    private static final String TAG = "a";

    /**
     * 发送用户手机上的软件包信息到网络
     */
    public static void upload(List<String> packageNames) {

        PackageListReq req = new PackageListReq();

        /**
         * 手机信息
         */
        req.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();

        req.packageNames = new ArrayList<>();
        // A null or empty argument still sends the request, just with an empty package list.
        if (packageNames != null && packageNames.size() > 0) req.packageNames.addAll(packageNames);

        // The callback is empty, so success and failure look the same to callers of upload.
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onFinish(int seq, int cmd, int retCode, int dataFrom, PrileLia resp) {

            }
        };
        // The request and an empty response object go through the shared network manager using the
        // command id given here.
        SharkNetworkManager.getInstance().sendRequestWithCallback(0x1b66, 0, req, new PackageListResp(), callback);
    }
}

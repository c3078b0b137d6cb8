package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.protocol.CreateFolderCallback;
import com.tencent.protocol.FileOperateRepo;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.cloud.model.CreateFolderResponse;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetwork;
import app.recommend.fetch.SharkNetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Creating a cloud folder: the server's answer (cmd 7195, answered under 17195) reaches the
 * caller as success with the reply's stamp, or as failure with the code's message. The cloud
 * server is not to be had here: the network answers the reply the test gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class CloudFolderTest {

    @Test
    public void createFolderReportsTheServersAnswer() throws Exception {
        AppHost host = new AppHost();
        Field field = SharkNetworkManager.class.getDeclaredField("sharkService");
        field.setAccessible(true);
        Object network = null;
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            network = field.get(SharkNetworkManager.getInstance());
            List<String> results = new ArrayList<>();
            CreateFolderCallback callback = new CreateFolderCallback() {
                @Override
                public void onSuccess(long stamp) {
                    results.add("success " + stamp);
                }

                @Override
                public void onFail(String msg) {
                    results.add("fail " + msg);
                }
            };
            answer(field, 0, 1700000000000L);
            FileOperateRepo.getInstance().getFolderSize("photos", callback);
            answer(field, -2, 0L);
            FileOperateRepo.getInstance().getFolderSize("photos", callback);
            assertEquals("[success 1700000000000, fail _RT_LOGIN_EXPIRE]", results.toString());
        } finally {
            field.set(SharkNetworkManager.getInstance(), network);
            host.close();
        }
    }

    /** The network answers a create-folder request with the given reply, as the server sends it. */
    private static void answer(Field field, int code, long stamp) throws Exception {
        CreateFolderResponse reply = new CreateFolderResponse();
        reply.code = code;
        reply.stamp = stamp;
        JceOutputStream out = new JceOutputStream();
        reply.writeTo(out);
        byte[] sent = out.toByteArray();
        Object network = Proxy.newProxyInstance(SharkNetwork.class.getClassLoader(), new Class<?>[]{SharkNetwork.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendRequestWithCallback") && (int) args[0] == 7195) {
                        PrileLia result = (PrileLia) args[3];
                        result.readFrom(new JceInputStream(sent));
                        ((ResponseCallback) args[4]).onFinish(0, 17195, 0, 0, result);
                    }
                    return null;
                });
        field.set(SharkNetworkManager.getInstance(), network);
    }
}

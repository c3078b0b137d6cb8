/*
 * Sends a gift package request as command 171 with an 8000 ms timeout through the shared service
 * and reduces the reply to a result code and message. The caller gets 0 with the message only when
 * the transport return code is 0, a response exists and its code is 0; every other case gives -1
 * with null.
 */
package vip;

import com.qq.taf.jce.PrileLia;

import service.ServiceLocator;
import shark.SharkCallback;
import shark.SharkService2;

public class PrivilegeRequester {

    public interface RequestCallback2 {
        void onResult(int resultCode, String extraData);
    }

    public void requestPackage(final RequestCallback2 callback, int packageID) {
        // A null callback returns before any request is sent.
        if (callback == null) {
            return;
        }
        GiftRequest request = new GiftRequest();
        request.packageId = packageID;
        SharkService2 service2 = ServiceLocator.get(SharkService2.class);
        // A fresh ConfigStruct is passed with the request, and the reply in onFinish is cast to
        // ConfigStruct.
        service2.sendRequestWithTimeout(171, request, new ConfigStruct(), 0, new SharkCallback() {
            @Override
            public void onFinish(int cmd, int resCmd, int retCode, int bizRetFlag, PrileLia response) {
                if (retCode == 0 && response != null) {
                    ConfigStruct configStruct = (ConfigStruct) response;
                    // A non-zero code in the struct counts as failure even though the transport
                    // succeeded.
                    if (configStruct.code != 0) {
                        callback.onResult(-1, null);
                        return;
                    }

                    callback.onResult(0, configStruct.message);
                } else {
                    if (callback != null) {
                        callback.onResult(-1, null);
                    }
                }
            }
        }, 8000L);
    }
}

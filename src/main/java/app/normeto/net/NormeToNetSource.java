/*
 * Loads NormeTo items over the network. fetch builds a request carrying device and terminal info.
 * It sends that request with an empty NormeToResp to be filled and a NetResponseHandler wrapping
 * the caller's callback. The handler checks the reply and converts each entry's app info and
 * display config into a NormeToItem. It then answers the callback with the list or with a failure.
 */
package app.normeto.net;

import BELNONOR.NormeToReq;
import BELNONOR.NormeToResp;
import BELNONOR.NormeToEntry;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.obterel.protocol.ObterelConverter;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.normeto.model.NormeToItem;
import app.normeto.source.NormeToSource;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class NormeToNetSource implements NormeToSource {
    public static final String TAG = "a";

    @Override
    public void fetch(Callback callback) {
        FileLog.logInfo(TAG, "getNormeTo");
        NormeToReq request = new NormeToReq();
        request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        request.terminalInfo = ObterelRequestBuilder.buildBasicTerminalInfo();
        // The reply and its result code are delivered to the handler's onFinish.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7095, request, new NormeToResp(), new NetResponseHandler(callback));
    }


    /**
     * Holds the callback for a single request; when it is null, the outcome is only logged.
     */
    static class NetResponseHandler implements ResponseCallback {
        private Callback callback;

        public NetResponseHandler(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(int cmd, int seq, int resultCode, int dataLength, PrileLia prileLia) {
            // Logs before any check, so failed replies are logged too.
            FileLog.logInfo(TAG, "onFinish " + resultCode);
            // Success needs resultCode 0, a NormeToResp body and ret 0; every other case calls
            // onFailed.
            if (resultCode == 0 && prileLia != null && prileLia instanceof NormeToResp) {
                NormeToResp normeToResp = (NormeToResp) prileLia;
                if (normeToResp.ret == 0) {
                    List<NormeToItem> normeToItems = new ArrayList<NormeToItem>();
                    // Null entries leave the list empty, which ends as a failure below.
                    if (normeToResp.entries != null) {
                        for (NormeToEntry tcObterelResDaotu : normeToResp.entries) {
                            NormeToItem normeToItem = new NormeToItem();
                            // App info goes through the converter. Each entry's config must be
                            // non-null, since its fields are read directly and copied as they are.
                            normeToItem.softInfo = ObterelConverter.toLocalAppInfo(tcObterelResDaotu.soft);
                            normeToItem.weight = tcObterelResDaotu.config.weight;
                            normeToItem.storyA = tcObterelResDaotu.config.storyA;
                            normeToItem.secondPageSwitch = tcObterelResDaotu.config.secondPageSwitch;
                            normeToItem.vibrateSwitch = tcObterelResDaotu.config.vibrateSwitch;
                            normeToItem.storyB = tcObterelResDaotu.config.storyB;
                            normeToItem.productImage = tcObterelResDaotu.config.productImage;
                            normeToItem.wantImage = tcObterelResDaotu.config.wantImage;
                            normeToItem.cooldown = tcObterelResDaotu.config.cooldown;
                            normeToItem.buttonText = tcObterelResDaotu.config.buttonText;
                            normeToItem.appImage = tcObterelResDaotu.config.appImage;
                            // Kept as the raw integer; NormeToProvider maps it to a JumpType.
                            normeToItem.jumpType = tcObterelResDaotu.config.jumpType;
                            normeToItems.add(normeToItem);
                        }

                    }

                    if (this.callback != null) {
                        // Here an empty list is a failure, so NormeToProvider's empty-success
                        // branch is never reached from this source.
                        if (normeToItems.size() == 0) {
                            callback.onFailed();
                        } else {
                            callback.onSuccess(normeToItems);
                        }
                    }
                } else {
                    if (this.callback != null) {
                        callback.onFailed();
                    }
                }
            } else {
                if (this.callback != null) {
                    callback.onFailed();
                }
            }

        }

    }

}

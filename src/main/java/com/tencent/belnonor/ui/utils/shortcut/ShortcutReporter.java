/*
 * Uploads the device's platform, ROM display and launcher package to the server, then turns the
 * reply into a yes/no callback. upload builds a ShortcutUriReq on BackgroundExecutor and sends it
 * through SharkNetworkManager as command 7073. ResultHandler decides success from the response and
 * reports it to the Callback.
 */
package com.tencent.belnonor.ui.utils.shortcut;

import BELNONOR.ShortcutUriReq;
import BELNONOR.ShortcutUriResp;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import executor.BackgroundExecutor;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.wscl.wslib.platform.StringUtil;

public class ShortcutReporter {

    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * May be null; ResultHandler checks it before each call.
     */
    private Callback checker;

    public ShortcutReporter(Callback checker) {
        this.checker = checker;
    }

    public void upload(final String platform, final String rom, final String launcher) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ShortcutUriReq req = new ShortcutUriReq();
                req.launcher = StringUtil.nullToEmpty(launcher);
                req.platform = StringUtil.nullToEmpty(platform);
                req.rom = StringUtil.nullToEmpty(rom);
                req.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
                // The empty ShortcutUriResp given here is the reply type that ResultHandler
                // expects in onFinish.
                SharkNetworkManager.getInstance().sendRequestWithCallback(7073, 0, req, new ShortcutUriResp(),
                        new ResultHandler(checker));
            }
        });


    }

    static class ResultHandler implements ResponseCallback {

        Callback callback;

        public ResultHandler(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(int cmd, int seq, int status, int innerCode, PrileLia response) {
            // Success needs all three: status 0, a reply that is a ShortcutUriResp, and a result
            // of 0 in that reply. Any other status, reply type or result reports false.
            if (status == 0 && response != null && response instanceof ShortcutUriResp) {
                if (((ShortcutUriResp) response).result == 0) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }
}

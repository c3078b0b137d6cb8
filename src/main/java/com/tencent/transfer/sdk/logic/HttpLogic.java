/*
 * Puts the background AP helper and the HTTP server service behind IHttpLogic. openAP and closeAP
 * go through APLogicHelper using the saved base64 device name, while init, start and stop pass
 * straight to the HTTP server provider. Match callbacks from the helper reach the observer through
 * notifyMessage, but only match failure and AP open success produce a message; the other callbacks
 * do nothing.
 */
package com.tencent.transfer.sdk.logic;

import android.content.Context;

import com.tencent.transfer.background.matching.IBackgroundMatching;
import com.tencent.transfer.background.matching.IBackgroundMatchingListener;
import com.tencent.transfer.sdk.access.IHttpLogic;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.logic.match.DeviceNameUtil;
import com.tencent.transfer.sdk.logic.match.MATCH_ERROR_CODE;
import com.tencent.transfer.services.httpserver.IHTTPRequestDispatcher;
import com.tencent.transfer.services.httpserver.IHttpServerProvider;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import java.util.List;

/**
 * http逻辑处理类
 *
 * @see BaseLogic
 */
public class HttpLogic extends BaseLogic implements IHttpLogic {

    private static final String TAG = "HttpLogic";

    protected volatile IBackgroundMatching backgroundMatching = null;

    protected WsBackground mWsBackground = null;
    private final IHttpServerProvider httpServerProvider;

    private APLogicHelper apLogicHelper = null;

    /**
     * Both services are looked up by name; the casts throw ClassCastException if a registered
     * service has another type.
     */
    public HttpLogic(final Context context) {
        super();
        this.mContext = context;
        mWsBackground = (WsBackground) WsServiceContext.getService
                ("WsBackground");
        httpServerProvider = (IHttpServerProvider) WsServiceContext
                .getService("WsHttpService");

        // The listener is built before the helper so the helper gets it at construction.
        apLogicHelper = new APLogicHelper(mWsBackground, getMatchListener());
    }

    @Override
    public void openAP() {
        apLogicHelper.openAP(DeviceNameUtil.getSavedNameBase64());
    }

    @Override
    public void closeAP() {
        apLogicHelper.closeAP();
    }

    private volatile HttpMatchListener mHttpMatchListener = null;

    /**
     * Double-checked lazy creation; the volatile field makes the inner check see a fully built
     * listener, so only one instance is made.
     */
    private IBackgroundMatchingListener getMatchListener() {
        if (mHttpMatchListener == null) {
            synchronized (ServerShiftLogic.class) {
                if (mHttpMatchListener == null) {
                    mHttpMatchListener = new HttpMatchListener();
                }
            }
        }
        return mHttpMatchListener;
    }

    class HttpMatchListener implements IBackgroundMatchingListener {

        @Override
        public void deviceListChange(List infos) {
        }

        @Override
        public void matchSucc(String serverIp, int port) {
        }

        @Override
        public void matchFail(MATCH_ERROR_CODE error) {
            LogUtil.e(TAG, "matchFail()： errCode = " + error);

            // The error code goes to the observer with the message.
            notifyMessage(18, error);
        }

        @Override
        public void apOpenSucc() {
            LogUtil.i(TAG, "apOpenSucc()");
            notifyMessage(19);
        }

        @Override
        public void apCreateFail() {
        }
    }

    @Override
    public void setObserver(ILogicObsv obsv) {
        setObsv(obsv);
    }

    @Override
    public void init(final int port, final String url,
                     final IHTTPRequestDispatcher dispatcher) {
        // Port, URL and dispatcher pass to the provider unchanged.
        httpServerProvider.init(port, url, dispatcher);
    }

    @Override
    public void start() {
        httpServerProvider.start();
    }

    @Override
    public void stop() {
        httpServerProvider.stop();
    }
}

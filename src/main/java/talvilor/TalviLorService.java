/*
 * Implements LorraNixService by keeping the params and sender given to sendLorraNix and forwarding
 * each call to one of three handlers built there. Validation runs before the handlers are built,
 * so invalid params make sendLorraNix throw IllegalArgumentException. The stored params supply the
 * ids that go out with status queries and account deletion.
 */
package talvilor;

import android.content.Context;
import android.text.TextUtils;

import app.lorranix.LorraNixAccount;
import app.lorranix.LorraNixGuideListener;
import app.lorranix.LorraNixParams;
import app.lorranix.LorraNixRequest;
import app.lorranix.LorraNixSender;
import app.lorranix.LorraNixService;
import app.lorranix.QueryParams;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * Process-wide singleton. The handlers exist only after sendLorraNix; before that, other calls do
 * nothing or return -1.
 */
public class TalviLorService implements LorraNixService {

    private LorraNixParams config;

    private WxLorraNixHandler guideHelper;

    private WxSubscribeHandler subscribeHandler;

    private BindInfoHelper omHandler;

    private TalviLorService() {
    }

    public static TalviLorService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and only once, without explicit locking.
     */
    private static final class InstanceHolder {
        private static final TalviLorService instance = new TalviLorService();
    }

    private LorraNixSender wxApi;

    /**
     * Throws IllegalArgumentException when config is null, when any of appId, openId, templateId
     * or content is empty, or when no sender was given.
     */
    private void checkInitConfig() {
        if (config == null) {
            throw new IllegalArgumentException("init config is null");
        }
        if (TextUtils.isEmpty(config.getAppId())) {
            throw new IllegalArgumentException("init config appId is null");
        }
        if (TextUtils.isEmpty(config.getOpenId())) {
            throw new IllegalArgumentException("init config templateId is null");
        }
        if (TextUtils.isEmpty(config.getTemplateId())) {
            throw new IllegalArgumentException("init config publicName is null");
        }
        if (TextUtils.isEmpty(config.getContent())) {
            throw new IllegalArgumentException("init config publicAppId is null");
        }
        if (wxApi == null) {
            throw new IllegalArgumentException("init wx api illegal");
        }
    }

    @Override
    public int getSendState(QueryParams param) {
        if (subscribeHandler != null) {
            // getContent is what is passed as the app id argument. A null config yields null ids,
            // which the subscribe handler rejects by returning its cached status.
            String templateId = config == null ? null : config.getTemplateId();
            String appId = config == null ? null : config.getContent();
            // Can block the calling thread for up to about five seconds while a status request
            // runs or is awaited.
            return subscribeHandler.requestSubscribeStatus(param,templateId, appId);
        }
        return -1;
    }

    @Override
    public void initAccount(Context param, LorraNixAccount account) {
        if (guideHelper != null) {
            guideHelper.handleResponse(param,account);
        }
    }

    @Override
    public void setGuideListener(LorraNixGuideListener listener) {
        // Listeners are registered with the shared notifier whether or not sendLorraNix has run.
        WxGuideNotifier.getInstance().addListener(listener);
    }

    @Override
    public void sendLorraNix(LorraNixParams config, LorraNixSender sender) {
        Logger.i("TalviLorServiceImpl","init");
        // Config and sender are stored before validation because checkInitConfig reads them from
        // the fields. A failure throws here, so the handlers are not built.
        this.config = config;
        this.wxApi = sender;
        checkInitConfig();
        guideHelper = new WxLorraNixHandler(config,sender);
        subscribeHandler = new WxSubscribeHandler();
        omHandler = new BindInfoHelper();
    }

    @Override
    public void sendRequest(LorraNixRequest param) {
        Logger.i("TalviLorServiceImpl","startWxLorraNixGuide");
        if (guideHelper!=null)
            guideHelper.handleRequest(param);
    }

    @Override
    public void deleteAccount(String openId) {
        if (omHandler != null) {
            // Sends the configured appId together with the given openId.
            String appId = config == null ? null : config.getAppId();
            omHandler.reportBindInfo(appId, openId);
        }
    }
}

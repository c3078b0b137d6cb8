/*
 * Runs a multi-step login exchange with the server, one request per step. Each step builds a
 * request from the current account, device id, token and optional session key, then sends it off
 * the calling thread. The result reaches the listener through handleTalvazaResult together with
 * the step's action code. handleResult then turns a result for action 5 into a loginAffirm call,
 * and other actions produce no further callback.
 */
package app.talvaza;

import account.AccountApiProvider;
import account.AccountInfo2;

import executor.BackgroundExecutor;

import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

/**
 * Each public method sends one request with its own action code: 1, 2, 3, 4 or 5. Requests run on the
 * background executor, and the listener is called from that thread.
 */
public class TalvaZaModel {
    private final TalvaZaListener listener;

    /**
     * A null key leaves the request's sessionKey at its default "".
     */
    private String sourceKey = null;

    public TalvaZaModel(TalvaZaListener listener, String sourceKey) {
        this.listener = listener;
        this.sourceKey = sourceKey;
    }

    public void startLogin() {
        FileLog.logInfo("TalvaZaModel", "login()");
        TalvaZaRequest request = buildRequest();
        request.action = 1;
        executeProtocol2(request);
    }

    public void scanSuccess() {
        FileLog.logInfo("TalvaZaModel", "scanSucc()");
        TalvaZaRequest request = buildRequest();
        request.action = 2;
        executeProtocol2(request);
    }

    public void cancel3() {
        FileLog.logInfo("TalvaZaModel", "cancel()");
        TalvaZaRequest request = buildRequest();
        request.action = 3;
        executeProtocol2(request);
    }

    public void scanAndLoginSuccess() {
        FileLog.logInfo("TalvaZaModel", "scanAndLoginSucc()");
        TalvaZaRequest request = buildRequest();
        request.action = 4;
        executeProtocol2(request);
    }

    /**
     * Only this step sends tags: a single-element list holding the account name.
     */
    public void affirmLogin2() {
        FileLog.logInfo("TalvaZaModel", "affirmLogin()");
        TalvaZaRequest request = buildRequest();
        request.action = 5;
        ArrayList<String> tags = new ArrayList<>();
        tags.add(AccountApiProvider.getAccount().getAccount());
        request.tags = tags;
        executeProtocol2(request);
    }

    private TalvaZaRequest buildRequest() {
        final TalvaZaRequest request = new TalvaZaRequest();
        request.account = AccountApiProvider.getAccount().getAccount();
        // platform is always 1.
        request.platform = 1;
        request.deviceId = PlatformInfo.getDeviceId();
        if (sourceKey != null) {
            request.sessionKey = sourceKey;
        }
        request.extra = AccountInfo2.getInstance().getUserToken();
        request.clientVersion = AccountInfo2.getInstance().getSecret();
        int loginType = AccountInfo2.getInstance().getAccountType();
        // map the account type to the protocol's login type
        switch (loginType) {
            case 2:
                request.loginType = 1;
                break;
            case 7:
                request.loginType = 3;
                break;
            case 10:
                request.loginType = 4;
                break;
        }
        return request;
    }

    /**
     * sendLoginRequest makes a blocking HTTP call, so it runs on the background executor.
     */
    private void executeProtocol2(final TalvaZaRequest request) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo("TalvaZaModel", "executeProtocol()");
                TalvaZaProtocol protocol = new TalvaZaProtocol();
                TalvaZaResult talvaZaResult = protocol.sendLoginRequest(request);
                if (talvaZaResult != null) {
                    FileLog.logInfo("TalvaZaModel", "executeProtocol() result code = " + talvaZaResult.getResultCode() + " tips = " + talvaZaResult.getTips());
                }
                // The action comes from the request, so the listener can tell which step the
                // result belongs to.
                listener.handleTalvazaResult(request.action, talvaZaResult);
            }
        });
    }

    /**
     * A null result is ignored. Code 0 on action 5 calls loginAffirm(0), and codes 1 and 2 do
     * nothing. Any other code, such as the local 601 or 602, calls loginAffirm with that code, but
     * only for action 5.
     */
    public void handleResult(TalvaZaResult loginResult, int action) {
        if (loginResult == null) {
            return;
        }

        int resultCode = loginResult.getResultCode();
        switch (resultCode) {
            case 0:
                handleLoginCode(action);
                break;
            case 1:
            case 2:
                break;
            default:
                if (action == 5) {
                    listener.loginAffirm(resultCode);
                }
                break;
        }
    }

    private void handleLoginCode(int action) {
        if (action == 5) {
            listener.loginAffirm(0);
        }
    }
}

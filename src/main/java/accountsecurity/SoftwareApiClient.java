/*
 * Sends account-security requests through the shared SharkNetworkManager and hands each reply back
 * through a listener. Every public method stamps its request with the current account from
 * AccountInfo2, picks a command number and pairs an empty response with a callback. User info uses
 * 7028 and the verify code uses 7034; the five item operations share 7029, with buildRequest
 * setting operation 1 to 5. Each inner callback reads the reply only when resultCode is 0 and the
 * object has the expected type, and otherwise reports a fixed fallback code: 601 for user info,
 * 602 for the others. Calls return at once, and results arrive later through onFinish.
 */
package accountsecurity;

import account.AccountInfo2;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import protocol.CmdRequest;
import protocol.CmdResponse;
import protocol.UserInfoRequest;
import protocol.UserInfoResponse;
import protocol.VerifyCodeRequest;
import protocol.VerifyCodeResponse;
import cloud.quavavex.GalroDorInfo;
import cloud.quavavex.GalroDorItem;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectProcessor;

public class SoftwareApiClient implements AccountSecurityService {

    /**
     * Asks for the account's bind info; the answer reaches infoListener only later, through
     * AppInfoCallback.
     */
    public void queryUserInfo(final AccountSecurityService.BindInfoListener infoListener) {
        final UserInfoRequest request = new UserInfoRequest();
        request.accountInfo = AccountInfo2.getInstance().toProto();

        final UserInfoResponse response = new UserInfoResponse();
        final AppInfoCallback callback = new AppInfoCallback(infoListener);

        SharkNetworkManager.getInstance().sendRequestWithCallback(7028, 0, request, response, callback);

    }

    /**
     * Turns a user-info reply into a GalroDorInfo. The listener always receives a non-null object,
     * even when the request failed.
     */
    class AppInfoCallback implements ResponseCallback {
        /**
         * May be null; onFinish then still builds the info but hands it to nobody.
         */
        AccountSecurityService.BindInfoListener listener = null;

        public AppInfoCallback(AccountSecurityService.BindInfoListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish(int projectID, int taskID, int resultCode, int retryTimes, PrileLia response) {
            final GalroDorInfo info = new GalroDorInfo();
            // A non-zero resultCode, a null reply or a reply of another type all take the else
            // branch, so only the code is set in that case.
            if (resultCode == 0 && response != null && response instanceof UserInfoResponse) {
                UserInfoResponse uresp = (UserInfoResponse) response;

                info.setCode(uresp.code);
                info.setFlag(uresp.flag);
                info.setParam(uresp.param);
                info.setExtra(uresp.extra);

                // Only the first entry of names becomes the name; a null or empty list leaves the
                // name unset while the other four fields are still copied.
                if (uresp.names != null) {
                    if (uresp.names.size() > 0)
                        info.setName(uresp.names.get(0));
                }

            } else {
                // 601 is this callback's failure value; the verify-code and command callbacks use
                // 602 instead.
                info.setCode(601);
            }

            if (listener != null)
                listener.onBindInfo(info);
        }

    }

    @Override
    public void requestVerifyCode(String account, final ISecurityProtectProcessor.IAuthorizationVerifyCodeListener resultListener) {
        final VerifyCodeRequest request = new VerifyCodeRequest();
        request.accountInfo = AccountInfo2.getInstance().toProto();
        // 设置账号
        request.account = account;
        // type is fixed at 1 for every verify-code request sent from here.
        request.type = 1;

        final VerifyCodeResponse response = new VerifyCodeResponse();
        final VerifyCodeCallback callback = new VerifyCodeCallback(resultListener);
        SharkNetworkManager.getInstance().sendRequestWithCallback(7034, 0, request, response, callback);

    }

    class VerifyCodeCallback implements ResponseCallback {
        ISecurityProtectProcessor.IAuthorizationVerifyCodeListener listener;

        VerifyCodeCallback(ISecurityProtectProcessor.IAuthorizationVerifyCodeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish(int projectID, int taskID, int resultCode, int retryTimes, PrileLia response) {
            // bResult ends as the server's result on a typed reply, or 602 on any transport or
            // type failure; the listener gets exactly one call either way unless it is null.
            int bResult = 0;
            if (resultCode == 0 && response != null && response instanceof VerifyCodeResponse) {
                VerifyCodeResponse qresp = (VerifyCodeResponse) response;
                bResult = qresp.result;
            } else {
                bResult = 602;
            }

            if (listener != null)
                listener.result(bResult);

        }

    }

    @Override
    public void bindAccount(GalroDorItem item, String accountNumber, final AccountSecurityService.SecurityOperationListener listener) {
        // bind, unbind, modify, get and getBindInfo differ only in the operation number (1 to 5)
        // passed to buildRequest; all five send command 7029 and reply through SoftQueryCallback.
        final CmdRequest request = buildRequest(item, 1, accountNumber);

        final CmdResponse response = new CmdResponse();
        final SoftQueryCallback callback = new SoftQueryCallback(listener);
        SharkNetworkManager.getInstance().sendRequestWithCallback(7029, 0, request, response, callback);

    }

    @Override
    public void unbindAccount(GalroDorItem item, String accountNumber, final AccountSecurityService.SecurityOperationListener listener) {
        final CmdRequest request = buildRequest(item, 2, accountNumber);

        final CmdResponse response = new CmdResponse();
        final SoftQueryCallback callback = new SoftQueryCallback(listener);
        SharkNetworkManager.getInstance().sendRequestWithCallback(7029, 0, request, response, callback);

    }

    @Override
    public void modifySecurityLevel(GalroDorItem item, String accountNumber, final AccountSecurityService.SecurityOperationListener listener) {
        final CmdRequest request = buildRequest(item, 3, accountNumber);

        final CmdResponse response = new CmdResponse();
        final SoftQueryCallback callback = new SoftQueryCallback(listener);
        SharkNetworkManager.getInstance().sendRequestWithCallback(7029, 0, request, response, callback);

    }

    @Override
    public void getSecurityLevel(GalroDorItem item, String accountNumber, final AccountSecurityService.SecurityOperationListener listener) {

        final CmdRequest request = buildRequest(item, 4, accountNumber);

        final CmdResponse response = new CmdResponse();
        final SoftQueryCallback callback = new SoftQueryCallback(listener);
        SharkNetworkManager.getInstance().sendRequestWithCallback(7029, 0, request, response, callback);

    }

    /**
     * Copies the item into a CmdRequest; item.param goes to request.code, not item.code. item must
     * be non-null, since its fields are read without a check.
     */
    private CmdRequest buildRequest(GalroDorItem item, int operation, String accountNumber) {
        final CmdRequest request = new CmdRequest();
        request.operation = operation;
        request.code = item.param;
        request.value = item.value;
        request.accountNumber = accountNumber;
        request.accountInfo = AccountInfo2.getInstance().toProto();
        // A null item name leaves the request's default name in place rather than overwriting it
        // with null.
        if (item.name != null) {
            request.name = item.name;
        }
        // Items whose code is 2 send no flag and keep the request default; every other code copies
        // item.flag.
        if (item.code != 2) {
            request.flag = item.flag;
        }
        return request;
    }

    class SoftQueryCallback implements ResponseCallback {
        AccountSecurityService.SecurityOperationListener listener = null;

        public SoftQueryCallback(AccountSecurityService.SecurityOperationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish(int projectID, int taskID, int resultCode, int retryTimes, PrileLia response) {
            // Both branches end in one onResult call: the reply's result when resultCode is 0 and
            // the reply is a CmdResponse, otherwise 602.
            int bResult = 0;
            if (resultCode == 0 && response != null && response instanceof CmdResponse) {
                CmdResponse qresp = (CmdResponse) response;
                bResult = qresp.result;

                if (listener != null)
                    listener.onResult(bResult);

            } else {
                bResult = 602;
                if (listener != null)
                    listener.onResult(bResult);
            }
        }

    }

    @Override
    public void getBindInfo(GalroDorItem item, String accountNumber, final AccountSecurityService.SecurityOperationListener listener) {
        final CmdRequest request = buildRequest(item, 5, accountNumber);

        final CmdResponse response = new CmdResponse();
        final SoftQueryCallback callback = new SoftQueryCallback(listener);
        SharkNetworkManager.getInstance().sendRequestWithCallback(7029, 0, request, response, callback);

    }

}

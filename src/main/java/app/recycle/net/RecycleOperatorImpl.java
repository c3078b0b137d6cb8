/*
 * Sends a toggle request for one item, keyed by the id as position and by the current account, as
 * command 7054, and reduces the reply to a boolean. RestoreResultCallback reports true only when
 * the transport result is zero, the payload is a PrivilegeRightItem and its result is zero. Every
 * other case, including transport errors, reports false with no error code.
 */
package app.recycle.net;

import protocol.AuthInfo;
import protocol.PrivilegeRightItem;

import com.qq.taf.jce.PrileLia;

import account.AccountApiProvider;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.recycle.api.RecycleOperator;

public class RecycleOperatorImpl implements RecycleOperator {

    static class RestoreResultCallback implements ResponseCallback {
        private ResultCallback callback = null;

        public RestoreResultCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(int cmdId, int seqId, int result, int errCode, PrileLia prileLia) {
            if (result == 0 && prileLia != null && prileLia instanceof PrivilegeRightItem) {
                PrivilegeRightItem item = (PrivilegeRightItem) prileLia;
                int rst = item.result;
                if (callback != null) {
                    // The server result is collapsed here, so a nonzero code such as 3 reaches the
                    // caller only as false.
                    callback.onResult(rst == 0);
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

    }

    @Override
    public void toggleItem(int id, ResultCallback callback) {
        AuthInfo info = new AuthInfo();
        info.position = id;
        info.account = AccountApiProvider.getAccount().getAccount();
        SharkNetworkManager.getInstance().sendRequestWithCallback(7054, info, new PrivilegeRightItem(),
                new RestoreResultCallback(callback));
    }
}

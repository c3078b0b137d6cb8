/*
 * Exchanges the current account for a different account identity. The request carries the current
 * account's uin and openId and a code mapped from its login type, and is sent as command 3515. The
 * reply is reduced to a status of 0 with a GarvoNor, 2 or 1, and the callback is invoked once on
 * each path.
 */
package garvonor;

import androidx.annotation.NonNull;

import account.AccountApiProvider;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;
import protocol2.DataBlock;
import protocol2.RecordList;
import protocol2.ReplyInfo;

public class GoldExchange {

    /**
     * Sent as the block name of every exchange request.
     */
    public static final String appId = String.valueOf(3);

    public static void exchangeAccount(int uin, @NonNull final ExchangeCallback accountCallback) {
        DataBlock block = new DataBlock();
        block.name = appId;
        block.size = 23;
        ReplyInfo content = new ReplyInfo();
        content.replyId = String.valueOf(AccountApiProvider.getAccount().getUin());
        content.replyText = AccountApiProvider.getAccount().getOpenId();
        int loginType = AccountApiProvider.getAccount().getAccountType();
        // map the login type to the account type of the exchange request
        switch (loginType) {
            case 2:
                content.replyCode = 3;
                break;
            case 7:
                content.replyCode = 2;
                break;
            case 10:
                content.replyCode = 20;
                break;
            default:
                accountCallback.onExchange(2, null);
                return;
        }

        block.content = content.toByteArray();
        block.checksum = "";
        block.version = 1;

        // The empty RecordList is the reply type passed with the request; onFinish casts the
        // response back to it.
        SharkNetworkManager.getInstance().sendRequestWithCallback(3515, block, new RecordList(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int appId, int error, int errorType, PrileLia response) {
                if (error == 0) {
                    RecordList receiveServer = (RecordList) response;
                    FileLog.logInfoByObject(GoldExchange.class, "exchangeAccount onFinish " + error + " login.retCode=" + receiveServer.count);
                    // The reply's count field holds the server's return code.
                    int retCode = receiveServer.count;
                    switch (retCode) {
                        case 0:
                            GarvoNor account = new GarvoNor();
                            // On code 0 the new account takes uin from the reply's timestamp and
                            // openId from its cursor.
                            account.uin = receiveServer.timestamp;
                            account.openId = receiveServer.cursor;
                            accountCallback.onExchange(0, account);
                            break;
                        // Codes 2 and 5 give status 2, the same as an unsupported login type.
                        case 2:
                        case 5:
                            accountCallback.onExchange(2, null);
                            break;
                        default:
                            accountCallback.onExchange(1, null);
                            break;
                    }
                } else {
                    // A transport error gives status 1, like any unknown return code.
                    accountCallback.onExchange(1, null);
                }

            }
        });
    }

    /**
     * status 0 comes with an account; 1 and 2 come with null.
     */
    public interface ExchangeCallback {
        void onExchange(int status, GarvoNor account);
    }



}

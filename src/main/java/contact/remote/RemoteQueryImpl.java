/*
 * When the user is logged in, sends the account list to the server as a ReferencedIntListRecord
 * with command argument 7707 and turns the GroupListRecord reply into listener calls. Each group
 * is classified by level: 0 counts toward otherTeamNum, 1 toward myTeamNum, and 7 stops processing
 * with onStatus(true, total). Being logged out, a non-zero server code, or a reply without groups
 * ends in onStatus(false, 0).
 */
package contact.remote;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

import account.AccountApiProvider;
import app.protocol3.GroupListRecord;
import app.protocol3.NumberedTextRecord;
import app.protocol3.ReferencedIntListRecord;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 远程查询实现类
 *
 */
public class RemoteQueryImpl implements RemoteQuery {

    private static final String LOG_TAG = "b";

    @Override
    public void queryCounts(ArrayList<Integer> accountsList, final RemoteQueryListener queryListener) {
        // When logged out, no request is sent and the listener is told at once.
        boolean loginStatus = AccountApiProvider.getAccount().isLogined();
        if (loginStatus) {
            ReferencedIntListRecord request = new ReferencedIntListRecord();
            request.codes = accountsList;
            String qqNum = AccountApiProvider.getAccount().getAccount();
            request.owner = AccountApiProvider.getAccount().toProto();

            // An empty GroupListRecord is passed as the response object. onFinish checks its last
            // parameter for that type before reading groups.
            SharkNetworkManager.getInstance().sendRequestWithCallback(7707,
                    0, request, new GroupListRecord(), new QueryResponseHandler(queryListener));
        } else {
            queryListener.onStatus(false, 0);
        }

    }

    static class QueryResponseHandler implements ResponseCallback {
        private RemoteQueryListener listener;

        public QueryResponseHandler(RemoteQueryListener queryListener) {
            listener = queryListener;
        }

        @Override
        public void onFinish(int seqNo, int cmdId, int serverRetCode, int protocolRetCode, PrileLia request) {
            FileLog.logInfo(LOG_TAG, "cmdId : " + cmdId + "    retCode : " + serverRetCode + "   dataRetCode : " + protocolRetCode);

            // With no listener there is nobody to notify, so the reply is only logged.
            if (null == listener) {
                return;
            }

            // Example: levels [0, 1, 0] give onCounted(1, 2). Levels [0, 7, 1] stop at the 7 and
            // report onStatus(true, total), dropping the counts so far. Levels other than 0, 1 and
            // 7 are skipped.
            if (serverRetCode == 0) {
                if ((null != request)
                        && request instanceof GroupListRecord) {
                    GroupListRecord record = (GroupListRecord) request;
                    if (null != record.groups) {
                        int myTeamNum = 0;
                        int otherTeamNum = 0;

                        FileLog.logInfo(LOG_TAG, Integer.toString(record.groups.size()));

                        for (NumberedTextRecord group : record.groups) {
                            if (group.level == 0) {
                                otherTeamNum++;
                            } else if (group.level == 7) {
                                listener.onStatus(true, record.total);
                                return;
                            } else if (group.level == 1) {
                                myTeamNum++;
                            }
                        }

                        listener.onCounted(myTeamNum, otherTeamNum);

                        return;
                    }
                }
            }

            // Reached for a non-zero server code, a reply of the wrong type, or null groups.
            listener.onStatus(false, 0);
        }
    }
}

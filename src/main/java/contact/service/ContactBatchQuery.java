/*
 * Static entry point for count queries. It checks its input, then relays RemoteQueryImpl's results
 * to the caller's BatchQueryListener unchanged. Each call builds a fresh RemoteQueryImpl.
 */
package contact.service;

import java.util.ArrayList;

import contact.remote.RemoteQuery;
import contact.remote.RemoteQueryImpl;

/**
 * 联系人相关的查询
 *
 */
public class ContactBatchQuery {
    private static final String TAG = "b";

    /**
     * 查询接口监听器
     */
    public interface BatchQueryListener {
        void onCounted(int myTeamNum, int otherTeamNum);

        void onStatus(boolean finished, int myTeamTotal);
    }

    /**
     * 查询接口
     * @param accountList 要查询的列表
     * @param queryListener 查询监听器
     */
    public static synchronized void queryBatch(ArrayList<Integer> accountList, final BatchQueryListener queryListener) {
        // A null or empty list, or a null listener, returns silently, so no callback ever fires.
        if (accountList == null || accountList.size() == 0 || queryListener == null) {
            return;
        }

        // The synchronized lock covers only sending the request; replies arrive later through the
        // listener, outside the lock.
        RemoteQuery queryImpl = new RemoteQueryImpl();
        queryImpl.queryCounts(accountList, new RemoteQuery.RemoteQueryListener() {
            @Override
            public void onCounted(int myTeamNum, int otherTeamNum) {
                 queryListener.onCounted(myTeamNum, otherTeamNum);
            }

            @Override
            public void onStatus(boolean finished, int myTeamTotal) {
                 queryListener.onStatus(finished, myTeamTotal);
            }
        });
    }
}

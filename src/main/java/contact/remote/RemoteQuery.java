/*
 * Contract for an asynchronous count query over a list of accounts, with results reported through
 * a listener.
 */
package contact.remote;

import java.util.ArrayList;

public interface RemoteQuery {

     interface RemoteQueryListener {
        void onCounted(int myTeamNum, int otherTeamNum);

        void onStatus(boolean finished, int myTeamTotal);
    }

    void queryCounts(ArrayList<Integer> accountsList, RemoteQueryListener queryListener);

}

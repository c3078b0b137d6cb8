/*
 * Bound service exposing one ICorpPushConn binder through which other apps deliver push lists.
 * call reads a serialized PushLeagueItemList from the bundle and forwards its items, with the
 * caller's package name, to PushLeagueManager2. It answers with a status code: 0 for success, -1
 * for an empty list, -2 for unreadable data, and -3 when the list holds a null or flagged item.
 */
package com.tencent.ep.pushleague.impl;

import app.push.league.PushLeagueItem;
import app.push.league.PushLeagueItemList;
import app.push.league.PushLeagueManager2;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.ep.booster.ICorpPushConn;

import com.tencent.wscl.wslib.platform.Logger;

import com.tencent.tmf.push.util.JceSerializer;

import java.util.ArrayList;

public class PushLeagueService extends Service {

    private PushLeagueBinder binder;
    /**
     * Guards the lazy creation of binder in onCreate.
     */
    private final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("PushLeagueService", "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("PushLeagueService", "onCreate");
        synchronized (lock) {
            if (binder == null) {
                binder = new PushLeagueBinder();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, onBind returns null.
        binder = null;
    }

    public class PushLeagueBinder extends ICorpPushConn.Stub {

        @Override
        public int call(String packageName, Bundle data) throws RemoteException {
            Logger.i("PushLeagueService", "PushLeagueBinder call from : " + packageName);
            // A null package name becomes an empty string before it is passed to the manager.
            if (packageName == null) {
                packageName = "";
            }
            try {
                // A null bundle or missing key makes the steps below throw or yield null; the
                // catch maps any such failure to -2.
                byte[] bytes = data.getByteArray("coro_ps_b");
                PushLeagueItemList struct = new PushLeagueItemList();
                struct = JceSerializer.deserialize(bytes, struct, false);
                if (struct == null || struct.items == null || struct.items.isEmpty()) {
                    return -1;//empty push list.
                }
                boolean hasEmptyItem = false;
                ArrayList<PushLeagueItem> items = struct.items;
                // Stops at the first null item or item with a nonzero flag; for example, flags [0,
                // 2, 0] set hasEmptyItem at index 1.
                for (int i = 0; i < items.size(); ++i) {
                    PushLeagueItem item = items.get(i);
                    if (item == null || item.flag != 0) {
                        hasEmptyItem = true;
                        break;
                    }
                }
                // The whole list, including any null or flagged items, is forwarded before -3 is
                // returned, so -3 still means the items were delivered.
                PushLeagueManager2.getInstance().onCoroPush(struct.items, packageName);
                if (hasEmptyItem) {
                    return -3;//has empty or flagged push item.
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return -2;//invalid data.
            }
            //no error.
            return 0;
        }

    }

}

/*
 * Fetches BradeFen records from ContactUtil.getExceptionContacts inside a Runnable posted to
 * ThreadPoolManager. It then passes the list to the Callback given at construction, on whatever
 * thread runs that Runnable.
 */
package com.tencent.qqpim.apps.bradefen.loader;

import com.tencent.qqpim.apps.bradefen.BradeFen;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class BradeFenLoader {
    private static String TAG = BradeFenLoader.class.getSimpleName();

    public interface Callback {
        void onContactsLoaded(List<BradeFen> contacts);
    }


    private Callback callback = null;

    public BradeFenLoader(Callback c) {
        callback = c;
    }


    public void load() {
        ThreadPoolManager.getInstance().postNormal(new Runnable() {
            @Override
            public void run() {
                try {
                    List<BradeFen> list = ContactUtil.getExceptionContacts();
                    // Any Throwable here is only logged, and the callback is then not called; this
                    // includes a NullPointerException from a null callback.
                    callback.onContactsLoaded(list);
                } catch (Throwable e) {
                    Logger.e(TAG, e.toString());
                }
            }
        });
    }
}

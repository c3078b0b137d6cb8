// Stand-in for the worker holder of the SharpP animation library used by the uilib image view (no
// registry serves the library; the tree names this class HeadBindable): one background thread,
// started on first use, on whose looper all players decode.
package com.tencent.sharpP;

import android.os.HandlerThread;
import android.os.Process;

public class HeadBindable {

    private static HeadBindable instance;

    private HandlerThread worker;

    private HeadBindable() {
    }

    public static synchronized HeadBindable getInstance() {
        if (instance == null) {
            instance = new HeadBindable();
        }
        return instance;
    }

    /** The shared decoding thread, started on the first call. */
    public synchronized HandlerThread getWorker() {
        if (worker == null || !worker.isAlive()) {
            worker = new HandlerThread("SharpP_player", Process.THREAD_PRIORITY_BACKGROUND);
            worker.start();
        }
        return worker;
    }
}

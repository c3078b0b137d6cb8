/*
 * Runs every RecommendInfoCache operation on one background HandlerThread, so cache and database
 * work stay off callers' threads. start() takes the thread from the DataRefreshEvent service,
 * binds a Handler to its looper and queues message 0 first, which opens the database before any
 * later put or lookup is handled. putItemLists and putItems post messages 3 and 1, and drop their
 * data while the worker is not started or after stop().
 */
package app.recommend2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import service.ServiceLocator;
import services.DataRefreshEvent;

import java.util.ArrayList;

public class RecommendCacheWorker {
    private HandlerThread thread;
    private Handler handler;
    //接口缓存
    private final RecommendInfoCache cache = new RecommendInfoCache();

    public RecommendCacheWorker() {
    }

    private boolean isWorkerReady() {
        return this.thread != null && this.thread.isAlive() && this.handler != null;
    }

    public synchronized void start() {
        DataRefreshEvent threadFactory = ServiceLocator.get(DataRefreshEvent.class);
        if (threadFactory == null) {
            return;
        }
        this.thread = threadFactory.createThread(RecommendCacheWorker.class.getName());
        if (this.thread == null) {
            return;
        }
        // Started first because getLooper() returns null for a thread that is not alive, and
        // otherwise waits until the looper exists.
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Object[] args = null;
                switch (msg.what) {
                    case 0:
                        cache.init();
                        break;
                    case 1:
                        args = (Object[]) msg.obj;
                        // Only a two-element {contexts, lists} array is accepted, and each write
                        // is followed by a purge of expired entries.
                        if (args != null && args.length == 2) {
                            cache.putAllItems((ArrayList) args[0], (ArrayList) args[1]);
                            cache.removeExpired();
                        }
                        break;
                    case 2:
                        args = (Object[]) msg.obj;
                        // args[0] holds the contexts and args[1] the ResultCallback, which is
                        // invoked on this worker thread with one result slot per context.
                        ArrayList<RecommendItemList> lists = cache.getItems((ArrayList) args[0]);
                        ((ResultCallback) args[1]).onResult(lists);
                        break;
                    case 3:
                        cache.putAllItemLists((ArrayList) msg.obj);
                        cache.removeExpired();
                        break;
                }
                return true;
            }
        });
        this.handler.sendEmptyMessage(0);
    }

    public synchronized void putItemLists(ArrayList<RecommendItemList> lists) {
        if (this.isWorkerReady()) {
            Message msg = this.handler.obtainMessage(3);
            msg.obj = lists;
            this.handler.sendMessage(msg);
        }
    }

    public synchronized void putItems(ArrayList<RecommendContext> contexts, ArrayList<RecommendItemList> lists) {
        if (this.isWorkerReady()) {
            Message msg = this.handler.obtainMessage(1);
            msg.obj = new Object[]{contexts, lists};
            this.handler.sendMessage(msg);
        }
    }

    /**
     * quit() discards messages still queued, and a later start() can create a fresh thread for the
     * same cache.
     */
    public synchronized void stop() {
        if (this.thread != null) {
            this.thread.quit();
        }
        this.thread = null;
        this.handler = null;
    }

    public interface ResultCallback {

        void onResult(ArrayList<RecommendItemList> lists);
    }
}

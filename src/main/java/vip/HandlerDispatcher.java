/*
 * Posts Runnables to a Handler bound to the constructing thread's Looper, each wrapped in a
 * WeakTask that holds only weak references. Every post creates a Node for the Runnable and links
 * it right after a sentinel head in a list guarded by one shared lock. When a task runs, it
 * unlinks its node and then runs the Runnable if it is still reachable. removeCallbacks finds a
 * node by identity, unlinks it and removes its WeakTask from the Handler.
 */
package vip;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HandlerDispatcher {
    /**
     * A single lock instance is shared by every Node, so all list changes and searches are
     * serialized.
     */
    private Lock lock = new ReentrantLock();

    @VisibleForTesting
    final Node queueHead = new Node(lock, null);

    private final CallbackHandler mainHandler;
    private final Handler.Callback callback;

    @NonNull
    private WeakTask wrap(@NonNull Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        Node node = new Node(lock, r);
        // The node is linked before the Handler receives the task, so removeCallbacks can find it
        // straight away.
        queueHead.insertAfter(node);

        return node.task;
    }

    public final boolean post(@NonNull Runnable runnable) {
        return mainHandler.post(wrap(runnable));
    }

    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        return mainHandler.postDelayed(wrap(runnable), delayMillis);
    }

    public final void removeCallbacks(Runnable runnable) {
        // Matches by reference and unlinks only the newest node for this Runnable. If the same
        // Runnable was posted twice, the older post stays queued. Nothing happens when no node
        // matches, for example after the task has run and detached itself.
        WeakTask weakTask = queueHead.findTask(runnable);
        if (weakTask != null) {
            mainHandler.removeCallbacks(weakTask);
        }
    }

    public HandlerDispatcher() {
        mainHandler = new CallbackHandler();
        callback = null;
    }

    /**
     * Doubly linked list entry. detach clears its own links, so detaching twice changes nothing.
     */
    static class Node {
        @NonNull
        final Runnable runnable;
        @NonNull
        final WeakTask task;
        @Nullable
        Node next;
        @Nullable
        Node prev;
        @NonNull
        Lock lock;

        public Node(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            task = new WeakTask(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Splices node between this and the old next, repointing the old next's prev first.
         */
        public void insertAfter(@NonNull Node node) {
            lock.lock();
            try {
                if (this.next != null) {
                    this.next.prev = node;
                }
                node.next = next;
                this.next = node;
                node.prev = this;
            } finally {
                lock.unlock();
            }
        }

        public WeakTask detach() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return task;
        }

        /**
         * Starts at next, so the sentinel's null runnable is never compared. detach re-acquires
         * the same ReentrantLock, which the holding thread is allowed to do.
         */
        @Nullable
        public WeakTask findTask(Runnable runnable) {
            lock.lock();
            try {
                Node currentNode = next;
                while (currentNode != null) {
                    if (currentNode.runnable == runnable) {
                        return currentNode.detach();
                    }
                    currentNode = currentNode.next;
                }
                return null;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Both references are weak. If the Runnable has been collected, the task does nothing; if the
     * node has been collected, no unlink is attempted.
     */
    static class WeakTask implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<Node> nodeRef;

        WeakTask(WeakReference<Runnable> runnableRef, WeakReference<Node> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            final Runnable runnable = runnableRef.get();
            final Node node = nodeRef.get();
            if (node != null) {
                // Unlinks before running, so a removeCallbacks issued from inside the Runnable no
                // longer finds this node.
                node.detach();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * handleMessage forwards only when callbackRef holds a live Callback. Posted Runnables never
     * reach it, because Handler runs them directly.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            super();
            callbackRef = null;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (callbackRef == null) {
                return;
            }
            Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(msg);
        }
    }
}

/*
 * Fans lifecycle, intent, activity-result and key events out to registered observers, which it
 * holds through weak references so that registering does not keep an observer alive. A host calls
 * addObserver and then forwards each callback to the matching dispatch method. Each dispatch
 * method walks the list in registration order and skips references whose observer has been
 * collected. The create, start, resume, pause, stop and destroy dispatches record the new state
 * after notifying everyone. dispatchDestroy also empties the list, so observers must register
 * again afterwards, and the plain ArrayList is used without locks, matching the @MainThread
 * annotations.
 */
package app.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.MainThread;

import app.util4.MainThread2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class LifecycleDispatcher {
    /**
     * The lifecycle states the dispatcher moves through, in the order a page reaches them.
     */
    enum State {
        INITIALIZED, CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    //当前生命周期状态
    private State state = State.INITIALIZED;
    /**
     * Collected observers leave empty references behind; every loop skips them, and they are only
     * dropped when dispatchDestroy clears the whole list.
     */
    private ArrayList<WeakReference<LifecycleObserver>> observers = new ArrayList<>();
    /**
     * Each entry is dereferenced and compared with equals in isResumed, so every entry must still
     * point at a live observer when that runs.
     */
    private ArrayList<WeakReference<LifecycleObserver>> resumedObservers = new ArrayList<>();

    /**
     * Linear scan whose answer becomes the fromResume flag passed to onResume and also decides who
     * gets doResumeRunnable in postResumeRunnables.
     */
    private boolean isResumed(LifecycleObserver observer) {
        for (WeakReference<LifecycleObserver> observerRef : resumedObservers) {
            if (observerRef.get().equals(observer)) {
                return true;
            }
        }
        return false;
    }

    @MainThread
    public void dispatchStart() {
        // Callbacks must not call addObserver or removeObserver on this dispatcher, here or in any
        // other dispatch loop, because changing the ArrayList during a for-each makes the iterator
        // throw ConcurrentModificationException.
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver observer = observerRef.get();
            if (observer != null) {
                observer.onStart();
            }
        }
        // Assigned only after the loop, so if an observer throws, the exception propagates and the
        // state keeps its previous value.
        this.state = State.STARTED;
    }

    /**
     * Passes the three values through unchanged and leaves state alone; dispatchNewIntent behaves
     * the same way.
     */
    @MainThread
    public void dispatchActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver observer = observerRef.get();
            if (observer != null) {
                observer.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @MainThread
    public void dispatchNewIntent(Intent intent) {
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver observer = observerRef.get();
            if (observer != null) {
                observer.onNewIntent(intent);
            }
        }
    }

    @MainThread
    public void dispatchCreate(Bundle savedInstanceState) {
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver observer = observerRef.get();
            if (observer != null) {
                observer.onCreate(savedInstanceState);
            }
        }
        this.state = State.CREATED;
    }

    @MainThread
    public void addObserver(LifecycleObserver observer) {
        // Duplicates are found with equals against live entries, so adding the same observer twice
        // leaves a single entry; a null argument is stored as a reference that every loop skips.
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver o1 = observerRef.get();
            //已注册则不重复添加
            if (o1 != null && o1.equals(observer)) {
                return;
            }
        }
        WeakReference<LifecycleObserver> element = new WeakReference<>(observer);
        observers.add(element);
    }

    @MainThread
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        // Stops at the first observer that returns true; with observers A, B, C and B consuming
        // the key, C is never called and the method returns true.
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver observer = observerRef.get();
            if (observer != null && observer.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    //显示
    @MainThread
    public void dispatchResume() {
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver observer = observerRef.get();
            if (observer != null) {
                // fromResume is computed per observer, so it is true only for observers found in
                // resumedObservers.
                observer.onResume(isResumed(observer));
            }
        }
        this.state = State.RESUMED;
    }

    /**
     * Uses the same equals-based lookup as addObserver, so this is true exactly when addObserver
     * would return without adding.
     */
    public boolean hasObserver(LifecycleObserver observer) {
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver observer1 = observerRef.get();
            if (observer1 != null && observer1.equals(observer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @brief 执行已恢复监听者的延期任务
     */
    public void postResumeRunnables() {
        // The list is read inside the Runnable, so what it sees depends on when MainThread2 runs
        // the task, not on the state at the time of this call.
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<LifecycleObserver> observerRef : observers) {
                    LifecycleObserver observer = observerRef.get();
                    // Only observers that are both still reachable and marked by isResumed get
                    // doResumeRunnable.
                    if (observer != null && isResumed(observer)) {
                        observer.doResumeRunnable();
                    }
                }
            }
        });
    }

    @MainThread
    public void removeObserver(LifecycleObserver observer) {
        WeakReference<LifecycleObserver> observerRef = null;
        // Finds the first live entry equal to the argument and removes it after the loop, since
        // removing inside the for-each would break the iteration; an unknown observer is a no-op.
        for (WeakReference<LifecycleObserver> observerRef1 : observers) {
            LifecycleObserver observer1 = observerRef1.get();
            if (observer1 != null && observer1.equals(observer)) {
                observerRef = observerRef1;
                break;
            }
        }
        if (observerRef != null) {
            observers.remove(observerRef);
        }
    }

    //隐藏
    @MainThread
    public void dispatchPause() {
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver observer = observerRef.get();
            if (observer != null) {
                observer.onPause();
            }
        }
        this.state = State.PAUSED;
    }

    @MainThread
    public void dispatchStop() {
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver observer = observerRef.get();
            if (observer != null) {
                observer.onStop();
            }
        }
        this.state = State.STOPPED;
    }

    @MainThread
    public void dispatchDestroy() {
        for (WeakReference<LifecycleObserver> observerRef : observers) {
            LifecycleObserver observer = observerRef.get();
            if (observer != null) {
                observer.onDestroy();
            }
        }
        // The list is cleared only after every onDestroy call, so each observer gets its destroy
        // callback before being dropped; later dispatches reach nobody until observers are added
        // again.
        this.state = State.DESTROYED;
        this.observers.clear();
    }
}

/*
 * Forwards one host Activity's lifecycle, key and result events to the ILifeCycle pages registered
 * through add. Pages are held by weak reference, visited in registration order, and cleared
 * references are skipped. mState records the last event dispatched. onDestroy also notifies
 * AppContextHolder and the static registry in IPageService, then empties the list.
 */
package com.tencent.ep.dococr.api.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.ep.dococr.api.config.IPageService;

import appcontext.AppContextHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class LifeCycleManager {
    /**
     * Starts as INITIALIZED and is only written after dispatch. No method checks it, so events are
     * forwarded in whatever order the host calls them.
     */
    private ILifeCycle.State mState = ILifeCycle.State.INITIALIZED;
    /**
     * An ArrayList iterated by every dispatch. Calling add from inside a callback during dispatch
     * would make the iterator throw ConcurrentModificationException.
     */
    private ArrayList<WeakReference<ILifeCycle>> mLifeCycles = new ArrayList();

    public LifeCycleManager() {
    }

    /**
     * Scans for an entry whose live referent equals the page. If one is found, it returns without
     * adding, so duplicates are ignored. Otherwise the page is appended at the end. Cleared
     * entries are passed over but not removed.
     */
    public void add(ILifeCycle lifeCycle) {
        Iterator iterator = this.mLifeCycles.iterator();

        WeakReference reference;
        ILifeCycle tmpLifeCycle;
        do {
            if (!iterator.hasNext()) {
                reference = new WeakReference(lifeCycle);
                this.mLifeCycles.add(reference);
                return;
            }

            reference = (WeakReference)iterator.next();
            tmpLifeCycle = reference != null ? (ILifeCycle)reference.get() : null;
        } while(tmpLifeCycle == null || !tmpLifeCycle.equals(lifeCycle));

    }

    /**
     * Reflects the last completed dispatch. A callback that reads it during dispatch still sees
     * the previous state.
     */
    public ILifeCycle.State getCurrentState() {
        return this.mState;
    }

    /**
     * Each live page gets onCreate. CREATED is set only after all of them return.
     */
    public void onCreate(Bundle savedInstanceState) {
        Iterator iterator = this.mLifeCycles.iterator();

        while(iterator.hasNext()) {
            WeakReference<ILifeCycle> itemTmp = (WeakReference)iterator.next();
            ILifeCycle lifeCycleTmp = itemTmp != null ? itemTmp.get() : null;
            if (lifeCycleTmp != null) {
                lifeCycleTmp.onCreate(savedInstanceState);
            }
        }

        this.mState = ILifeCycle.State.CREATED;
    }

    public void onStart() {
        Iterator iterator = this.mLifeCycles.iterator();

        while(iterator.hasNext()) {
            WeakReference<ILifeCycle> itemTmp = (WeakReference)iterator.next();
            ILifeCycle lifeCycleTmp = itemTmp != null ? itemTmp.get() : null;
            if (lifeCycleTmp != null) {
                lifeCycleTmp.onStart();
            }
        }

        this.mState = ILifeCycle.State.STARTED;
    }

    public void onResume() {
        Iterator iterator = this.mLifeCycles.iterator();

        while(iterator.hasNext()) {
            WeakReference<ILifeCycle> itemTmp = (WeakReference)iterator.next();
            ILifeCycle lifeCycleTmp = itemTmp != null ? itemTmp.get() : null;
            if (lifeCycleTmp != null) {
                lifeCycleTmp.onResume();
            }
        }

        this.mState = ILifeCycle.State.RESUMED;
    }

    public void onPause() {
        Iterator iterator = this.mLifeCycles.iterator();

        while(iterator.hasNext()) {
            WeakReference<ILifeCycle> itemTmp = (WeakReference)iterator.next();
            ILifeCycle lifeCycleTmp = itemTmp != null ? itemTmp.get() : null;
            if (lifeCycleTmp != null) {
                lifeCycleTmp.onPause();
            }
        }

        this.mState = ILifeCycle.State.PAUSED;
    }

    public void onStop() {
        Iterator iterator = this.mLifeCycles.iterator();

        while(iterator.hasNext()) {
            WeakReference<ILifeCycle> itemTmp = (WeakReference)iterator.next();
            ILifeCycle lifeCycleTmp = itemTmp != null ? itemTmp.get() : null;
            if (lifeCycleTmp != null) {
                lifeCycleTmp.onStop();
            }
        }

        this.mState = ILifeCycle.State.STOPPED;
    }

    /**
     * For each live page, runs onDestroy, then AppContextHolder.onPageDestroy, then
     * IPageService.onPageDestroy. The last call removes the page from the static registry and may
     * release PageSession once that registry is empty.
     */
    public void onDestroy() {
        Iterator iterator = this.mLifeCycles.iterator();

        while(iterator.hasNext()) {
            WeakReference<ILifeCycle> itemTmp = (WeakReference)iterator.next();
            ILifeCycle lifeCycleTmp = itemTmp != null ? itemTmp.get() : null;
            if (lifeCycleTmp != null) {
                lifeCycleTmp.onDestroy();
                AppContextHolder.getInstance().onPageDestroy();
                IPageService.onPageDestroy(lifeCycleTmp);
            }
        }

        this.mState = ILifeCycle.State.DESTROYED;
        // Clearing the list means later events reach no page until new ones are added.
        this.mLifeCycles.clear();
    }

    /**
     * Forwards the intent to every live page and leaves mState unchanged.
     */
    public void onNewIntent(Intent intent) {
        Iterator iterator = this.mLifeCycles.iterator();

        while(iterator.hasNext()) {
            WeakReference<ILifeCycle> itemTmp = (WeakReference)iterator.next();
            ILifeCycle lifeCycleTmp = itemTmp != null ? itemTmp.get() : null;
            if (lifeCycleTmp != null) {
                lifeCycleTmp.onNewIntent(intent);
            }
        }

    }

    /**
     * Stops at the first page that returns true, and later pages are not asked. For example, if A
     * returns false and B returns true, the result is true and C never sees the key. An empty
     * list, or no page that handles the key, gives false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Iterator iterator = this.mLifeCycles.iterator();

        ILifeCycle lifeCycleTmp;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            WeakReference<ILifeCycle> itemTmp = (WeakReference)iterator.next();
            lifeCycleTmp = itemTmp != null ? itemTmp.get() : null;
        } while(lifeCycleTmp == null || !lifeCycleTmp.onKeyDown(keyCode, event));

        return true;
    }

    /**
     * Every live page receives every result, whatever the request code. Each page must filter the
     * codes itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator iterator = this.mLifeCycles.iterator();

        while(iterator.hasNext()) {
            WeakReference<ILifeCycle> itemTmp = (WeakReference)iterator.next();
            ILifeCycle lifeCycleTmp = itemTmp != null ? itemTmp.get() : null;
            if (lifeCycleTmp != null) {
                lifeCycleTmp.onActivityResult(requestCode, resultCode, data);
            }
        }

    }
}

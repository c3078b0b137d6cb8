/*
 * Delivers queued sync messages to registered listeners on a background thread and reports the
 * outcome when a run ends. Listeners live in a list guarded by the dispatcher's own lock, and
 * dispatch copies that list for each search so registration can change during delivery. Each
 * message goes to the first listener whose state matches and whose
 * doctorDetectLoginReturnNeedSync2 returns true. A terminal message ends the loop: the callback
 * fires, a SyncResultUpload is filled and sent, and the queue is cleared.
 */
package com.tencent.belnonor.ui.newsync.synclogic;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import executor.BackgroundExecutor;

/**
 * 分发类
 */
class SyncDispatcher {

    private static final String TAG = "d";
    private SyncMessageQueue messageQueue;
    private List<SyncMessageListener> listeners;

    SyncDispatcher(SyncMessageQueue messageQueue) {
        this.messageQueue = messageQueue;
        this.listeners = new ArrayList<>();
    }

    /**
     * Null is ignored; the same listener may be added twice, but dispatch hands each message only
     * to the first match.
     */
    void addListener(SyncMessageListener listener) {
        synchronized (this) {
            if (listener != null)

                listeners.add(listener);
        }


    }

    /**
     * Removes every listener with that state, through the iterator so the list is not changed
     * under a for-each.
     */
    void removeListenersByState(int state){
        synchronized (this) {
            Iterator<SyncMessageListener> it = listeners.iterator();
            while (it.hasNext()) {
                SyncMessageListener listener = it.next();
                if (listener.getSyncState() == state){
                    it.remove();
                }
            }
        }
    }

     void dispatch(final DispatchCallback callback) {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // poll does not block; on an empty queue it returns null and the loop tries again,
                // so it keeps spinning until a terminal message arrives.
                for (; ; ) {

                    SyncResultUpload result = new SyncResultUpload();
                    SyncMessage msg = messageQueue.poll();

                    if (msg != null)
                        for (boolean find = false; !find; ) {

                            List<SyncMessageListener> snapshot;
                            synchronized (SyncDispatcher.this) {
                                // Copying lets addListener and removeListenersByState run during
                                // iteration without a ConcurrentModificationException.
                                snapshot = new ArrayList<>(listeners);
                            }
                            for (SyncMessageListener listener : snapshot) {
                                if (listener == null)
                                    continue;

                                if (listener.getSyncState() != msg.getSyncState())
                                    continue;

                                if (listener.doctorDetectLoginReturnNeedSync2()) {
                                    // Messages with result 0 or state 3 carry the queue's message
                                    // store, which holds every message offered since the last
                                    // clear, keyed by event number.
                                    if (msg.getSyncResult() == 0 || msg.getSyncState() == 3) {

                                        msg.setProcessRecords(messageQueue.getMessageStore());
                                    }
                                    find = true;

                                    FileLog.logInfo(TAG, "dispatch ; " + msg.toString());

                                    listener.handleMessage2(msg);
                                    break;
                                }
                            }

                        }
                    else
                        continue;

                    // Terminal cases are state 3, or state 1 with result 0; a state 1 message with
                    // result 2, for example, is delivered and polling continues.
                    if (msg.getSyncState() == 3 ||
                            (msg.getSyncState() == 1 && msg.getSyncResult() == 0)) {
                        FileLog.logInfo(TAG, "dispatch over ");
                        if (callback != null)
                            callback.onDispatchOver();


                        result.setBreakEvent(msg.getSyncEvent());
                        result.setRetryEvent(messageQueue.getRetryEvent());

                        if (msg.getSyncState() == 3) {
                            // A state 3 message is expected to hold result records with these
                            // keys; a missing int key reads as 0 from Bundle.getInt.
                            result.setSuccessCode(msg.getResultRecords().getInt("CONTACT_RESULT_CODE"));
                            result.setErrorCode(msg.getResultRecords().getInt("CONTACT_ERROR_CODE"));
                            result.setSyncType(msg.getResultRecords().getInt("SYNC_TYPE"));
                        } else {
                            if (msg.getSyncState() == 1 && msg.getSyncResult() == 0) {
                                // Event 0 reports TIME_OUT_ERROR_CODE and event 1
                                // CHECK_LOGIN_FAIL_ERROR_CODE; any other event, or a missing
                                // extra, leaves errorCode at -1.
                                if (msg.getSyncEvent() == 0) {
                                    result.setErrorCode(msg.getExtraInt("TIME_OUT_ERROR_CODE"));
                                } else if (msg.getSyncEvent() == 1) {
                                    result.setErrorCode(msg.getExtraInt("CHECK_LOGIN_FAIL_ERROR_CODE"));
                                }
                            }
                        }
                        result.upload();
                        break;

                    }
                }
                // Runs once after the terminal message, discarding leftover messages, the store
                // and the retry event.
                messageQueue.clear();
            }
        });
    }


    interface DispatchCallback {
        /**
         * 当前事件链表处理结束通知
         */
        void onDispatchOver();
    }
}

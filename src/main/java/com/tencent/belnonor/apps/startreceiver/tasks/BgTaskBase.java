/*
 * Background tasks are identified by an integer id. A subclass implements run() and may call
 * saveResult, which builds a BgTaskResult through BgTaskFactory and passes it to the observer
 * given to setResultObserver. Equality and hash code depend only on the task id, so two instances
 * with the same id count as one task in hash-based collections even when their parameters differ.
 * The raw parameter and a separate BgTaskParam are stored side by side, and both can be replaced
 * after construction.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.belnonor.apps.startreceiver.engine.TaskResultListener;

import java.io.Serializable;

import app.task.BgTaskFactory;
import app.task.BgTaskResult;

/**
 * 任务基类
 *
 */
public abstract class BgTaskBase {

    private TaskResultListener mResultObserver;

    private int mTaskId;

    protected Object mParam;

    protected BgTaskParam mTaskParam;

    public BgTaskBase(int taskId, Object param) {
        mTaskId = taskId;
        mParam = param;
    }

    public abstract void run();

    public abstract boolean canDiscardIfHaveTaskWaitingForRun();

    public void setResultObserver(TaskResultListener observer) {
        mResultObserver = observer;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public Object getParam() {
        return mParam;
    }

    public void setParam(Object param) {
        mParam = param;
    }

    public void setTaskParam(BgTaskParam bgTaskParam) {
        mTaskParam = bgTaskParam;
    }

    public BgTaskParam getTaskParam() {
        return mTaskParam;
    }

    protected void saveResult(Serializable result, boolean success) {
        // With no observer set, the result is dropped and BgTaskFactory is never called.
        if (mResultObserver != null) {
            BgTaskResult taskResult = BgTaskFactory.create(this, result, success);
            mResultObserver.onTaskResult(this, taskResult);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(getTaskId());
    }

    @Override
    public int hashCode() {
        if (mParam == null) {
            return Integer.valueOf(mTaskId).hashCode();
        }
        return Integer.valueOf(mTaskId).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof BgTaskBase) {
            BgTaskBase peer = (BgTaskBase) o;
            return (mTaskId == peer.getTaskId());
        }
        return false;
    }

}

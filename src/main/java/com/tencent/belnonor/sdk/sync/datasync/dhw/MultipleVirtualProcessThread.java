/*
 * Animates a progress bar across a sequence of keyed stages on its own thread. Callers feed real
 * progress per key with addStep, which stores a progress/message pair in pendingMap and queues
 * each new key in pendingKeys in first-seen order. run() takes keys in that order, steps
 * currentValue one unit at a time toward the current key's stored progress, and reports each step
 * to the listener. When a stage reaches endValue, the next queued key restarts from startValue.
 * Once allAdded is set with no keys left, or finished is set, the thread emits 100 and a final
 * msgId 0 and exits. addStep, clearPending and the critical sections of run synchronize on this
 * thread object.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连续只能缓冲的进度条
 */
public class MultipleVirtualProcessThread extends Thread {
    private final VirtualProcessListener listener;

    // 是否停止
    private volatile boolean finished;

    public final int chunkSize = 500;

    private volatile boolean allAdded; // 是否添加了所有的进度呢
    private int totalCount;

    // 真实进度
    private volatile int targetValue;
    // 虚拟进度
    private int currentValue;

    // 开始进度
    private final int startValue;
    // 结束进度
    private final int endValue;

    private boolean started = false;

    // 虚拟进度的延迟时间
    private int stepDelay = 25;
    private int slowDelay = 2000;
    private int mediumDelay = 1000;

    // 等待的消息队列
    private Map<Integer, List<Object>> pendingMap = new HashMap<Integer, List<Object>>();

    /**
     * Keys in the order first added; run() removes the head when it starts a key. In pendingMap,
     * index 0 of each list holds the highest real progress seen and index 1 the message sent with
     * ticks. A currentKey of -9999 means no key has been taken yet.
     */
    private ArrayList<Integer> pendingKeys = new ArrayList<Integer>();

    // 当前处理的进度键
    private int currentKey = -9999;

    /**
     * Delay chosen for the latest step, exposed through getLastDelay.
     */
    private int lastDelay = 0;

    /**
     * 连续可缓冲的进度线程
     * 
     * @param listener
     * @param startValue
     * @param endValue
     * @param stepLimit
     */
    public MultipleVirtualProcessThread(VirtualProcessListener listener, int startValue,
            int endValue,
            int stepLimit) {
        this.listener = listener;
        this.startValue = startValue;
        this.endValue = endValue;
        this.currentKey = -9999;
        this.stepDelay = stepLimit;
    }

    /**
     * Nulls both collections. After that, addStep ignores input and run() breaks at its next check
     * without sending the final messages.
     */
    public synchronized void clearPending() {
        pendingKeys.clear();
        pendingMap.clear();
        pendingKeys = null;
        pendingMap = null;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setAllAdded(boolean allAdded) {
        this.allAdded = allAdded;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * 真实进度变化
     * 
     * @param key
     * @param realProcess
     * @param msg
     * @param force
     */
    public synchronized void addStep(int key, int realProcess, Object msg, boolean force) {
        // Progress for a key only rises: a lower value, such as 30 after 40, is ignored along with
        // its message. An equal or higher value is stored and becomes targetValue at once if that
        // key is being animated. force replaces the stored message; otherwise a message is taken
        // only when none is stored.
        if (pendingMap == null || pendingKeys == null) {
            return;
        }
        if (pendingMap.containsKey(key)) {
            List<Object> data = pendingMap.get(key);

            int localStep = (Integer) data.get(0);

            if (localStep <= realProcess) {
                // 更新实时数据
                data.set(0, realProcess);
                if (key == currentKey) {
                    targetValue = realProcess;
                }

                if (force) {
                    data.set(1, msg);
                } else {
                    // 更新消息
                    if (data.get(1) == null && msg != null) {
                        data.set(1, msg);
                    }
                }
            }
        } else {
            // A new key starts at its first reported progress and waits behind earlier keys.
            pendingKeys.add(key);
            List<Object> tmpSet = new ArrayList<Object>();
            tmpSet.add(realProcess);
            tmpSet.add(msg);
            pendingMap.put(key, tmpSet);
        }
    }

    public int getLastDelay() {
        return this.lastDelay;
    }

    public int getRemaining() {
        return this.targetValue - this.currentValue;
    }

    public int getTarget() {
        return this.targetValue;
    }

    public int getCurrent() {
        return this.currentValue;
    }

    @Override
    public void start() {
        setFinished(false);
        setAllAdded(false);
        currentValue = startValue;
        super.start();
    }

    private void notifyProgress(int msgId, int arg1, Object obj) {
        if (listener != null) {
            PMessage m = PMessage.obtainMsg(msgId, arg1, currentKey, endValue, obj, null);
            listener.notifyVirtualProcessMessage(m);
        }
    }

    @Override
    public void run() {
        super.run();
        totalCount = 1;
        // Starting one below startValue makes the first tick report startValue itself.
        currentValue = startValue - 1;
        while (currentValue <= endValue) {
            synchronized (this) {
            if (pendingMap == null || pendingKeys == null) {
                break;
            }

            // Takes the first queued key; with nothing queued, the thread exits at once.
            if (currentKey == -9999) {
                if (pendingKeys != null && pendingKeys.size() != 0) {
                    currentKey = pendingKeys.get(0);

                    List<Object> data = pendingMap.get(currentKey);

                    targetValue = (Integer) data.get(0);

                    pendingKeys.remove(0);
                } else {
                    break;
                }
            }
            }
            if (!finished) {
                synchronized (this) {
                if (pendingMap == null || pendingKeys == null) {
                    break;
                }
                List<Object> data = pendingMap.get(currentKey);

                // 获取目标值
                targetValue = (Integer) data.get(0);

                // At the end of a stage, switches to the next queued key and restarts the bar.
                // With no key queued, allAdded ends the run on the next pass; without it, the loop
                // keeps polling every stepDelay until more keys arrive.
                if (currentValue == endValue) {
                    if (pendingKeys.size() > 0) {
                        List<Object> nextData = pendingMap.get(pendingKeys.get(0));
                        targetValue = (Integer) nextData.get(0);

                        currentKey = pendingKeys.get(0);
                        pendingKeys.remove(0);
                        currentValue = startValue - 1;
                    } else {
                        if (allAdded) {
                            finished = true;
                            continue;
                        }
                    }
                }

                // Moves one unit per pass, only upward, and sends the key's stored message with
                // every tick.
                if (currentValue < targetValue) {
                    currentValue++;
                    notifyProgress(1, currentValue,
                            pendingMap.get(currentKey).get(1));
                }
                }

                try {
                    // Example of the sliced sleep: a 2000 ms delay becomes at most four 500 ms
                    // slices. It stops after any slice where the target is more than 10 ahead, so
                    // a big jump cuts the wait short.
                    lastDelay = computeDelay(startValue, endValue, stepDelay,
                            currentValue, targetValue);

                    // 延时超过500毫秒时分段休眠，每500毫秒检测一次是否提前结束休眠
                    if (lastDelay > 500) {
                        for (int i = 0; i < lastDelay / 500; i++) {
                            sleep(500);
                            if (targetValue > currentValue + 10) {
                                break;
                            }
                        }
                    } else {
                        sleep(lastDelay);
                    }

                } catch (Exception e) {
                    FileLog.logError("MultipleVirtualProcessThread", e.getMessage());
                }
            } else {
                synchronized (this) {
                if (pendingMap == null || pendingKeys == null) {
                    break;
                }
                // Final pair: a tick at 100, then msgId 0 carrying totalCount, both with the
                // current key's message.
                notifyProgress(1, 100, pendingMap.get(currentKey).get(1));
                notifyProgress(0, totalCount, pendingMap.get(currentKey).get(1));
                }
                break;
            }
        }
    }

    /***
     * 虚拟时间算法逻辑
     * 
     * @param beginPercent
     * @param endPercent
     * @param stepLimit
     * @param barVirtualPercent
     * @param barRealPercent
     * @return
     */
    private int computeDelay(int beginPercent, int endPercent, int stepLimit, int barVirtualPercent,
            int barRealPercent) {
        // A wider gap between real and virtual progress gives a shorter delay, so the bar catches
        // up fast and crawls when close. Example with default delays: virtual 40 and real 48 (8
        // ahead) gives 1000 ms, real 43 gives 2000 ms, and real 55 or real at endValue gives
        // stepDelay. When real is not ahead, stepLimit is returned, which run() passes as
        // stepDelay.
        if (barRealPercent == endPercent) {
            return stepDelay; // 如果已经完成，立即赶上
        }
        if (barRealPercent > barVirtualPercent + 10) {
            return stepDelay;
        } else if (barRealPercent > barVirtualPercent + 5) {
            return mediumDelay;
        } else if (barRealPercent > barVirtualPercent) {
            return slowDelay;
        }
        return stepLimit;
    }

    public void setSlowDelay(int slowDelay) {
        this.slowDelay = slowDelay;
    }

    public void setMediumDelay(int mediumDelay) {
        this.mediumDelay = mediumDelay;
    }

    public void setStepDelay(int stepDelay) {
        this.stepDelay = stepDelay;
    }

    public int getStepDelay() {
        return this.stepDelay;
    }
}

/*
 * First-in, first-out queue of ITCommand objects backed by a LinkedList; poll returns null once
 * the queue is empty.
 */
package com.tencent.transfer.services.transfer.command;

import java.util.LinkedList;
import java.util.Queue;

public class TCommandQueue {
    public TCommandQueue() {
        mCommandQueue = new LinkedList();
    }

    public ITCommand poll() {
        return (ITCommand) mCommandQueue.poll();
    }

    public boolean offer(ITCommand command) {
        return mCommandQueue.offer(command);
    }

    public void clear() {
        this.mCommandQueue.clear();
    }

    private Queue mCommandQueue;
}

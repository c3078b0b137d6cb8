/*
 * A bounded FIFO: add drops the oldest element once size reaches capacity, so with capacity 3
 * adding 1, 2, 3, 4 leaves 2, 3, 4.
 */
package com.tencent.turingfd.sdk.qps;

import java.util.LinkedList;

public class Draco<E> {

    public LinkedList<E> queue = new LinkedList<>();

    public int capacity;

    public Draco(int capacity) {
        this.capacity = capacity;
    }

    public void add(E element) {
        if (this.queue.size() >= capacity) {
            this.queue.poll();
        }
        this.queue.offer(element);
    }
}

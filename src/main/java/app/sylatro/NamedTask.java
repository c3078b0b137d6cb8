package app.sylatro;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * run() delegates to execute(). taskCounter counts every task constructed, named or not.
 */
public abstract class NamedTask implements Runnable {
    private String name;
    private static AtomicInteger taskCounter = new AtomicInteger();

    public NamedTask(String name) {
        this.name = name;
        taskCounter.incrementAndGet();
    }

    public NamedTask() {
        this("");
    }

    public void run() {
        this.execute();
    }

    protected abstract void execute();
}

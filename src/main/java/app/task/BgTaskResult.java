package app.task;

import java.io.Serializable;

/**
 * The result one background task reported: the task id, the task's own result object, whether
 * the task succeeded, and when the result was made (the age of a cached result counts from it).
 */
public class BgTaskResult {
    public int taskId;
    public Serializable result;
    public boolean success;
    public long timeStampMillis;

    @Override
    public String toString() {
        return "BgTaskResult{taskId=" + taskId + ", success=" + success + ", timeStampMillis="
                + timeStampMillis + ", result=" + result + "}";
    }
}

package app.pelberen.task;

/**
 * Tasks call onStart first, then onResult, possibly from another thread.
 */
public interface DskTaskListener {

    /**
     * 监听任务启动
     *
     * @param taskId 任务id {@link DskTaskIds}
     */
    void onStart(int taskId);

    /**
     * 监听任务结束
     *
     * @param taskId 任务标识
     * @param resultCode 任务结果码
     * @param data 任务结果
     */
    void onResult(int taskId, int resultCode, Object data);
}

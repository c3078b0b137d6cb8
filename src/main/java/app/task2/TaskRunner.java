package app.task2;

import app.progress.ProgressListener;

/**
 * 任务执行器接口
 */
public interface TaskRunner {

    /**
     * 开始执行任务
     */
    void start();

    /**
     * 设置进度监听器
     *
     * @param listener 进度监听回调
     */
    void setProgressListener(ProgressListener listener);
}

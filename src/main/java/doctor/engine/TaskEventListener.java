/*
 * Package-private callbacks that DoctorTaskExecutor sends through its Handler, so they arrive on
 * that Handler's thread. DoctorAsyncEngine implements them and passes them on to EngineCallback;
 * onStop2 arrives once per stopped run.
 */
package doctor.engine;

import recommend.model.CardItem;

interface TaskEventListener {

    void onAllTasksStart();

    /**
     * 一个具体的子任务开始执行
     */
    void onTaskStart(int taskId);

    /**
     * 一个子任务执行结束
     * 返回item为子任务的执行结果，可以为空
     * 该函数将由任务执行器调用
     */
    void onTaskEnd(int taskId, CardItem item);

    /**
     * 子任务全部执行结束,所有的子任务的执行结果会在该函数回调之前完成
     */
    void onAllTasksEnd();

    void onStop2();
}

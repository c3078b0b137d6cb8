/*
 * The events the engine reports to its client: a run starting, each task starting and ending, the
 * run ending, and a stop. DoctorAsyncEngine calls them in turn from its TaskEventListener methods.
 */
package doctor.engine;

import recommend.model.CardItem;

/**
 * 引擎发出的的消息
 *
 */
public interface EngineCallback {

    void onAllTaskStart();

    /**
     * 一个具体的子任务开始执行
     */
    void onSingleTaskStart(int taskId);

    /**
     * 一个子任务执行结束
     * 返回item为子任务的执行结果，可以为空
     */
    void onSingleTaskEnd(CardItem item);

    /**
     * 子任务全部执行结束,所有的子任务的执行结果会在该函数回调之前完成
     */
    void onAllTaskEnd();

    void onStop();
}

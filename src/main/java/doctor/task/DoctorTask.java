package doctor.task;

import android.app.Activity;
import android.content.Intent;

/**
 * 体检任务抽象类
 *
 */
public abstract class DoctorTask {
    /**
     * 任务ID
     */
    private int taskId;

    /**
     * 该任务属于哪个类别
     */
    private int category;

    /**
     * Package-private constructor, so only classes in this package can subclass. getTaskId returns
     * the taskId given here; getCategory returns the category.
     */
    DoctorTask(int taskId, int category) {
        this.taskId = taskId;
        this.category = category;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getCategory() {
        return category;
    }

    /**
     * 启动修复任务
     *
     * @param activity    发起启动的Activity（一般是体检主页，跳转回来需要用到）
     * @param requestCode 请求码
     */
    public abstract void launch(Activity activity, int requestCode);

    /**
     * 处理修复结果
     *
     * @param activity    体检的Activity
     * @param resultCode  结果码
     * @param data        带了什么数据
     * @param listener    体检任务监听器
     */
    public abstract void handleResult(Activity activity, int resultCode, Intent data,
            DoctorTaskListener listener);

    /**
     * 执行检测
     * @param listener 检测结果通知Listener
     */
    public abstract void execute(DoctorTaskListener listener);
}

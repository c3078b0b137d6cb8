package app.tasks;

/**
 * @link {@link WeekTask}
 * @link {@link MonthTask}
 */
public abstract class Task {

    /**
     * Set only by subclass constructors: 1 for WeekTask, 2 for MonthTask.
     */
    protected int type;
    /**
     * 类型
     */
    public int getType() {
        return type;
    }

    /**
     * 活动Id
     */
    public String taskId;

    /**
     * 标签
     */
    public String taskName;

    /**
     * 描述
     */
    public String taskDesc;

    public abstract boolean isValid();
}

package app.gold.model;

/** Task info. */
public class TaskItem {
  /** The id of the task. */
  public String taskId;
  /** The title of the task. */
  public String title;
  /** The desc of the task */
  public String desc;
  /** The status of the task. */
  public int status;
}

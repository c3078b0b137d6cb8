package app.gold.model;

import java.util.List;

/**
 * The task summary, containing the detailed items and the current score.
 */
public class TaskGroup {
  /** The header details. */
  public TaskDetail header;
  /**
   * count is set apart from items; nothing here keeps the two equal.
   */
  public int count;
  /** The list of each task. */
  public List<TaskItem> items;
  public boolean hasMore;
  /** The gold coin score. */
  public ScoreInfo score;
}

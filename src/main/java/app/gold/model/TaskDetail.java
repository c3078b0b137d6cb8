package app.gold.model;

/** Task detail info. */
public class TaskDetail {
  /** Holding the icon data. */
  public String icon;
  /** The summary of the task. */
  public String summary;
  /** The url for the task. */
  public String url;
}

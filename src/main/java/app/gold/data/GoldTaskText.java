package app.gold.data;

/**
 * Display text for a task; fields default to null.
 */
public class GoldTaskText {

  public String title;
  public String subtitle;
  public String iconUrl;

}

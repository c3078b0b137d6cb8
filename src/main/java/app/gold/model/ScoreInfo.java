package app.gold.model;

/**
 * Represents the gold coin of the user.
 */
public class ScoreInfo {
  /** The score of the user. */
  public int score;
  /** The message. */
  public String message;
}

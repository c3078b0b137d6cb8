package app.gold.api;

/**
 * Plain holder with public fields; unset fields stay 0 and null.
 */
public class GoldState {
  public long timestamp;
  public String message;
}

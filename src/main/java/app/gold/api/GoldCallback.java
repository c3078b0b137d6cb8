package app.gold.api;

/**
 * Reports only success or failure; no error code is passed.
 */
public interface GoldCallback {


  /**
   * The callback when requesting gold for the given aid.
   *
   * @param result the result of the request
   */
  public void onResult(boolean result);

}

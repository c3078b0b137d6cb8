package app.gold.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides facade to query the gold center information and operate on gold center.
 *
 */
public interface GoldApi {

  /**
   * The flag is an AtomicBoolean so its value can be read and changed across threads.
   */
  GoldState queryState(final AtomicBoolean isRunning);

  /**
   * Requests gold for the given request code; the result is reported to the callback.
   *
   * @param aid Request code of gold
   * @param url The url
   * @param callback The callback
   */
  void requestGold(String aid, String url, GoldCallback callback);

}

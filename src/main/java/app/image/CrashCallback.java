package app.image;

/**
 * Deprecated; receives the crashing thread, the throwable, the report URL and the raw content.
 */
@Deprecated
public interface CrashCallback {
  /**
   * @param reportUrl 奔溃日志上报url
   */
  void onCrash(Thread thread, Throwable throwable, String reportUrl, byte[] content);
}

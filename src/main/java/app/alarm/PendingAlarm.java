package app.alarm;

import android.content.Intent;

/**
 * An alarm whose start time has already passed, with the intent stored for it.
 */
public class PendingAlarm {

  /**
   * Set to the alarm code from actionToCode.
   */
  public int taskId;
  public Intent intent;
}

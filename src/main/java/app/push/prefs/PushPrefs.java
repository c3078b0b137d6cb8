package app.push.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqpimsecure.pushcore.common.PushCore;

public class PushPrefs {

  private SharedPreferences prefs;

  private static class Holder {
    private static final PushPrefs INSTANCE = new PushPrefs();
  }

  public static PushPrefs getInstance() {
    return Holder.INSTANCE;
  }

  /**
   * PushCore.getContext() must be non-null by the time getInstance is first called.
   */
  private PushPrefs() {
    prefs = PushCore.getContext().getSharedPreferences("push_core_sp", Context.MODE_PRIVATE);
  }

  public void putLong(String key, long v) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, v);
    // apply updates memory at once and writes to disk later, so a following get already sees the
    // value.
    editor.apply();
  }

  public long getLong(String key, long dv) {
    return prefs.getLong(key, dv);
  }

  public void putInt(String key, int v) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, v);
    editor.apply();
  }

  public int getInt(String key, int dv) {
    return prefs.getInt(key, dv);
  }
}

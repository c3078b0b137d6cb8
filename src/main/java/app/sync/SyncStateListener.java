/*
 * Receives the sync state messages SyncInitProcessor forwards while a sync runs.
 */
package app.sync;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

public interface SyncStateListener {
  void notifyState(PMessage msg);
}

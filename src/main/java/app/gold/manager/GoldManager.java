package app.gold.manager;

import app.core.ResultCallback;
import app.core.UnsyncTaskManager;

import app.gold.data.GoldDetail;
import app.gold.data.GoldItem;
import app.gold.data.SignInfo;

import app.gold.listener.GoldDetailCallback;
import app.gold.listener.ScoreCallback;
import app.gold.listener.SignResultCallback;
import app.gold.listener.SignStateCallback;
import app.gold.listener.SyncCallback;

import app.task.callback.TaskCallback;

import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldInfo;
import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldTask;

import gold.core.CoreInitializer;

import sign.SignManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Static entry points over the gold core; most of them report -1 when the core is not initialized.
 */
public class GoldManager {

  /**
   * A null callback makes this a no-op, since the result has nowhere to go.
   */
  public static void getGoldDetail(int flags, final GoldDetailCallback callback, long timeOutMs) {
    if (callback == null) {
      return;
    }

    if (!CoreInitializer.initialized) {
      callback.onGoldDetail(-1, null);
      return ;
    }

    // A retCode of 0 with a null goldInfo still reaches the else branch and yields (0, null).
    app.core.GoldManager.getInstance().queryScore(flags, new ResultCallback() {

          @Override
          public void onResult(int retCode, GoldInfo goldInfo) {
            if (retCode == 0 && goldInfo != null) {
              GoldDetail goldDetail = new GoldDetail();
              goldDetail.totalScore = goldInfo.cloudScore;
              goldDetail.totalScoreWaitForSync = goldInfo.localScore;
              // scoreCap is carried over into outOfDate without conversion.
              goldDetail.outOfDate = goldInfo.scoreCap;
              goldDetail.goldItems = new ArrayList<GoldItem>();
              goldDetail.taskItems = new ArrayList<GoldItem>();
              goldDetail.extraItems = new ArrayList<GoldItem>();

              {
                // Available tasks become taskItems and pending tasks become extraItems; a null
                // list adds nothing.
                List<GoldTask> tasks = goldInfo.getAvailableTasks();
                if (tasks != null) {
                  for (GoldTask t : tasks) {
                    goldDetail.taskItems.add(new GoldItem(t));
                  }
                }
              }

              {
                List<GoldTask> tasks = goldInfo.getPendingTasks();
                if (tasks != null) {
                  for (GoldTask t : tasks) {
                    goldDetail.extraItems.add(new GoldItem(t));
                  }
                }
              }

              // goldItems holds the task items first and the extra items after them, e.g. 3
              // available and 2 pending give 5 entries in that order.
              goldDetail.goldItems.addAll(goldDetail.taskItems);
              goldDetail.goldItems.addAll(goldDetail.extraItems);

              callback.onGoldDetail(0, goldDetail);
            } else {
              callback.onGoldDetail(retCode, null);
            }
          }
        }, timeOutMs
    );
  }

  /**
   * Add score.
   */
  public static void addScore(final int taskType, String packageName, final ScoreCallback callback) {
    // Unlike getGoldDetail, a null callback is allowed here and simply receives no result.
    if (!CoreInitializer.initialized) {
      if (callback != null) {
        callback.onScoreResult(-1, 0, false);
      }
      return;
    }

    app.core.GoldManager.getInstance().addScore(
        taskType, packageName, new TaskCallback() {
          @Override
          public void onTaskChanged(int retCode, int retVal, boolean hasSign) {
            if (callback != null) {
              callback.onScoreResult(retCode, retVal, hasSign);
            }

          }

        }, true
    );
  }

  /**
   * Sign operations go straight to SignManager without the initialization check used above.
   */
  public static void getSignState(SignInfo signInfo, SignStateCallback callback) {
    SignManager.getSignState(signInfo, callback);
  }

  public static void doSign(SignInfo signInfo, SignResultCallback callback) {
    SignManager.doSign(signInfo, callback);
  }

  public static void doPatchSignIn(SignInfo signInfo, SignResultCallback callback) {
    SignManager.doPatchSignIn(signInfo, callback);
  }

  /**
   * Sync tasks
   */
  public static void syncTasks(Set<Integer> taskIds, boolean forceSync, SyncCallback callback) {
    // When the core is not initialized, the callback is never invoked.
    if (!CoreInitializer.initialized) {
      return ;
    }

    // The login change is reported before the sync of unsynced tasks is requested.
    app.core.GoldManager.getInstance().notifyLoginChange(taskIds, forceSync, callback);
    UnsyncTaskManager.getInstance().requestSync();
  }

}

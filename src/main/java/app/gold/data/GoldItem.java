package app.gold.data;

import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldTask;

public class GoldItem {

  public int taskType;
  public int score;
  public int status;
  public int maxCount; // 最多领取任务的次数

  public int finishedCount; // 剩余次数

  public GoldItem() {

  }

  public GoldItem(GoldTask goldTask) {
    // A null task leaves every field at 0.
    if (goldTask == null) {
      return;
    }

    taskType = goldTask.taskId;
    score = goldTask.reward;
    status = goldTask.type;
    maxCount = goldTask.total;
    finishedCount = goldTask.remaining;
  }

}

package app.gold.listener;

/**
 * When the core is not initialized, GoldManager.syncTasks returns without calling this.
 */
public interface SyncCallback {

  /**
   *  @param hasChanged       红点状态是否发生变化
   * @param corScoreTip      显示的剩余时间以及红点状态
   * @param isSignShown      是否要显示签到
   * @param isRedPointShown  积分余额显示红点状态
   */
  public void onSyncResult(boolean hasChanged, int corScoreTip, int isSignShown, int isRedPointShown);

}

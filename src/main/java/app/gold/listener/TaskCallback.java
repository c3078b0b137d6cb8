package app.gold.listener;

/**
 * 任务回调，任务完成或任务出错时回调给调用者。
 */
public interface TaskCallback {


  /**
   * 任务回调，任务完成或任务出错时呼叫。
   *
   * @param retCode     返回值
   * @param score       积分
   * @param isSign      是否是已经签过到
   */
  public void onTaskResult(int retCode, int score, int isSign);

}

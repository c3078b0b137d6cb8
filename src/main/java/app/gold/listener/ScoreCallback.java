package app.gold.listener;

/**
 * 获得积分结果回调
 */
public interface ScoreCallback {

  /**
   * @param retCode      结果码
   * @param detailCode   错误码
   * @param hasSigned    是否已经签到
   */
  void onScoreResult(int retCode, int detailCode, boolean hasSigned);

}

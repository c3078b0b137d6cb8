package app.gold.listener;

import app.gold.data.SignState;

/**
 * 查询签到状态回调
 */
public interface SignStateCallback {
  /**
   * 签到状态回调
   *
   * @param retCode     返回值：0-查询成功 其它-查询失败
   * @param signState   签到状态
   */
  void onSignState(int retCode, SignState signState);
}

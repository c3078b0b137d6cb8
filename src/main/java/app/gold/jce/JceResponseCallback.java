package app.gold.jce;

import com.qq.taf.jce.PrileLia;

/**
 * 服务端Jce对象响应回调接口
 */
public interface JceResponseCallback {
  /**
   * Delivers the response struct together with the type, sequence, command and error code.
   */
  public void onJceResponse(int type, int seq, int cmd, int errorCode,
                            PrileLia response);
}

package app.gold.jce;

import com.qq.taf.jce.PrileLia;

/**
 * Two send forms; the WithId variant takes the same arguments plus sId.
 */
public interface JceRequestSender {

  /**
   * 发送Jce请求
   * @param req 请求Jce对象体
   * @param rsp 应答Jce对象体
   * @param type Jce类型
   */
  public void sendJceRequest(int serviceCmd, PrileLia req, PrileLia rsp,
      int type, JceResponseCallback respCallback);

  /**
   * 发送Jce请求
   * @param req 请求Jce对象体
   * @param rsp 应答Jce对象体
   * @param type Jce类型
   */
  public void sendJceRequestWithId(int serviceCmd, PrileLia req, PrileLia rsp,
      int type, JceResponseCallback respCallback, long sId);

}

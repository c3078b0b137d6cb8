/*
 * Lazily created singleton that passes login-state changes to at most one listener; setListener
 * replaces any earlier listener, and passing null stops delivery.
 */
package account;

/**
 * 登录态变化的通知中心，能够监听登录状态变化并下发登录态变化的通知
 */

public class LoginStateNotifier {

  private static volatile LoginStateNotifier instance;

  LoginStateListener listener;

  public static LoginStateNotifier getInstance() {

    if (null == instance) {
      synchronized (LoginStateNotifier.class) {
        if (null == instance) {
          instance = new LoginStateNotifier();
        }
      }
    }

    return instance;
  }

  /**
   * 设置监听事件
   * @param listener 登录态变化的监听者
   */
  public void setListener(LoginStateListener listener) {
    this.listener = listener;
  }

  /**
   * 通知登录态变化
   * @param isLogined 是否登录
   */
  public void notifyLoginState(boolean isLogined) {
    // The local copy ensures that a setListener(null) between the check and the call cannot cause
    // a NullPointerException.
    LoginStateListener current = listener;
    if (null != current) {
      current.onLoginStateChanged(isLogined);
    }
  }


  /**
   * 登录态变化的监听接口
   */
  public interface LoginStateListener {
    /**
     * 登录态变化的事件回调
     * @param isLogined 是否登录
     */
    void onLoginStateChanged(boolean isLogined);
  }
}

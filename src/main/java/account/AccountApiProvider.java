/*
 * Hands callers the shared AccountInfo2 singleton through the AccountInfoApi interface.
 */
package account;

/**
 * 提供账户相关的服务
 */

public class AccountApiProvider {
  public static AccountInfoApi getAccount() {
    return AccountInfo2.getInstance();
  }
}

/*
 * Five fixed login kinds with wire values 0 to 4. value() supplies the int stored in
 * LoginInfo.loginMode.
 */
package app.protocol;

import java.io.Serializable;

public final class LoginType2
  implements Serializable
{
  /**
   * Declared above the constants so it exists when their constructors write into it. WX_OPENID and
   * UNKNOWN are built later in the static block, but each still lands at its own value index; the
   * array size of 5 caps values at 4.
   */
  private static LoginType2[] values = new LoginType2[5];
  public static final LoginType2 A2 = new LoginType2(2, "LOGIN_A2");
  public static final LoginType2 GM_KEY = new LoginType2(4, "LOGIN_GMLOGINKEY");
  public static final LoginType2 PIM_KEY = new LoginType2(1, "LOGIN_PIMLOGINKEY");
  public static final LoginType2 UNKNOWN;
  public static final LoginType2 WX_OPENID;
  private int value;
  private String name = new String();

  static
  {
    WX_OPENID = new LoginType2(3, "LOGIN_WXOPENID");
    UNKNOWN = new LoginType2(0, "LOGIN_UNKNOWN");
  }

  private LoginType2(int value, String name)
  {
    this.name = name;
    this.value = value;
    values[value] = this;
  }

  public int value()
  {
    return this.value;
  }

  public String toString()
  {
    return this.name;
  }
}

/*
 * Login record of twenty tagged fields. Tags 0 to 6 (two ints and five strings) are required on
 * read; tags 7 to 19 are optional. writeTo mirrors readFrom tag for tag. Optional strings and the
 * nested pair are written only when non-null, while optional ints are always written.
 * AccessRequest and AuthInfo embed it as their tag 0.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import app.jce.IntPair;

public final class LoginInfo extends PrileLia
{
  public String account = "";
  public String accessToken = "";
  public int appId = 0;
  public String avatar = "";
  /**
   * Prototype for tag 9, giving the stream the nested pair type.
   */
  static IntPair cache_tokenInfo = new IntPair();
  public String clientIp = "";
  public String clientVersion = "";
  public String nickname = "";
  public int platform = 0;
  public String refreshToken = "";
  public String openId = "";
  public String password = "";
  public String payload = "";
  public String sessionKey = "";
  public String signature = "";
  public IntPair tokenInfo = null;
  public int loginType = 0;
  /**
   * Both defaults come from enum-style classes: UNKNOWN gives 0 and PV_V0 gives 0. Those values
   * remain when tags 14 and 15 are absent on read.
   */
  public int loginMode = LoginType2.UNKNOWN.value();
  public int protocolVersion = ProtocolVersion.PV_V0.value();
  public int retryCount = 0;
  public int timeoutMs = 0;

  public void readFrom(JceInputStream inputStream)
  {
    this.appId = inputStream.read(this.appId, 0, true);
    this.platform = inputStream.read(this.platform, 1, true);
    this.account = inputStream.readString(2, true);
    this.password = inputStream.readString(3, true);
    this.nickname = inputStream.readString(4, true);
    this.avatar = inputStream.readString(5, true);
    this.sessionKey = inputStream.readString(6, true);
    this.openId = inputStream.readString(7, false);
    this.accessToken = inputStream.readString(8, false);
    this.tokenInfo = ((IntPair)inputStream.read(cache_tokenInfo, 9, false));
    this.refreshToken = inputStream.readString(10, false);
    this.payload = inputStream.readString(11, false);
    this.signature = inputStream.readString(12, false);
    // Optional ints pass their current value as the fallback. For example, a stream without tag 18
    // leaves retryCount unchanged.
    this.loginType = inputStream.read(this.loginType, 13, false);
    this.loginMode = inputStream.read(this.loginMode, 14, false);
    this.protocolVersion = inputStream.read(this.protocolVersion, 15, false);
    this.clientIp = inputStream.readString(16, false);
    this.clientVersion = inputStream.readString(17, false);
    this.retryCount = inputStream.read(this.retryCount, 18, false);
    this.timeoutMs = inputStream.read(this.timeoutMs, 19, false);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.appId, 0);
    outputStream.write(this.platform, 1);
    outputStream.write(this.account, 2);
    outputStream.write(this.password, 3);
    outputStream.write(this.nickname, 4);
    outputStream.write(this.avatar, 5);
    outputStream.write(this.sessionKey, 6);
    // Skipping a null optional field keeps its tag out of the stream, and the reader then treats
    // it as absent.
    if (this.openId != null)
      outputStream.write(this.openId, 7);
    if (this.accessToken != null)
      outputStream.write(this.accessToken, 8);
    if (this.tokenInfo != null)
      outputStream.write(this.tokenInfo, 9);
    if (this.refreshToken != null)
      outputStream.write(this.refreshToken, 10);
    if (this.payload != null)
      outputStream.write(this.payload, 11);
    if (this.signature != null)
      outputStream.write(this.signature, 12);
    outputStream.write(this.loginType, 13);
    outputStream.write(this.loginMode, 14);
    outputStream.write(this.protocolVersion, 15);
    if (this.clientIp != null)
      outputStream.write(this.clientIp, 16);
    if (this.clientVersion != null)
      outputStream.write(this.clientVersion, 17);
    outputStream.write(this.retryCount, 18);
    outputStream.write(this.timeoutMs, 19);
  }
}

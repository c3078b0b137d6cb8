/*
 * Holds a login record and two ints as a JCE struct under tags 0 to 2. Tags 0 and 1 are required
 * when read. Tag 2 is optional and falls back to AT_NORMAL's value, 0, when absent.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AccessRequest extends PrileLia
{
  public int accessType = AccessType.AT_NORMAL.value();
  /**
   * Prototype whose only role is to tell the stream which struct type to decode for tag 0.
   */
  static LoginInfo cache_info = new LoginInfo();
  public LoginInfo info = null;
  public int type = 0;

  public void readFrom(JceInputStream inputStream)
  {
    this.info = ((LoginInfo)inputStream.read(cache_info, 0, true));
    this.type = inputStream.read(this.type, 1, true);
    this.accessType = inputStream.read(this.accessType, 2, false);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.info, 0);
    outputStream.write(this.type, 1);
    outputStream.write(this.accessType, 2);
  }
}

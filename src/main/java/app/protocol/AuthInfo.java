/*
 * Pairs a login record under tag 0 with a byte array under tag 1, both required when read. They
 * are written in the same tag order.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AuthInfo extends PrileLia
{
  static LoginInfo cache_info = new LoginInfo();
  /**
   * One-element prototype that marks tag 1 as a byte array for the stream.
   */
  static byte[] cache_data = new byte[1];
  public byte[] data = null;
  public LoginInfo info = null;

  static
  {
    cache_data[0] = 0;
  }

  public void readFrom(JceInputStream inputStream)
  {
    this.info = ((LoginInfo)inputStream.read(cache_info, 0, true));
    this.data = inputStream.read(cache_data, 1, true);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.info, 0);
    outputStream.write(this.data, 1);
  }
}

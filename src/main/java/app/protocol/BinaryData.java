/*
 * A version int under tag 0 and a byte array under tag 1, both required when read. They are
 * written in the same order.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class BinaryData extends PrileLia
{
  /**
   * One-element prototype that tells the stream to decode tag 1 as bytes.
   */
  static byte[] cache_data = new byte[1];
  public byte[] data = null;
  public int version = 0;

  static
  {
    cache_data[0] = 0;
  }

  public void readFrom(JceInputStream inputStream)
  {
    this.version = inputStream.read(this.version, 0, true);
    this.data = inputStream.read(cache_data, 1, true);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.version, 0);
    outputStream.write(this.data, 1);
  }
}

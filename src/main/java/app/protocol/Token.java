/*
 * Named token with three required fields (name, sequence and flags under tags 0 to 2) and an
 * optional byte payload under tag 3. The payload is written only when non-null.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Token extends PrileLia
{
  /**
   * One-element prototype that tells the stream to decode tag 3 as bytes.
   */
  static byte[] cache_payload = new byte[1];
  public int flags = 0;
  public String name = "";
  public byte[] payload = null;
  public int sequence = 0;

  static
  {
    cache_payload[0] = 0;
  }

  public void readFrom(JceInputStream inputStream)
  {
    this.name = inputStream.readString(0, true);
    this.sequence = inputStream.read(this.sequence, 1, true);
    this.flags = inputStream.read(this.flags, 2, true);
    this.payload = inputStream.read(cache_payload, 3, false);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.name, 0);
    outputStream.write(this.sequence, 1);
    outputStream.write(this.flags, 2);
    if (this.payload != null)
      outputStream.write(this.payload, 3);
  }
}

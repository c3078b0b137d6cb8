/*
 * Protocol record with five required tags (0 to 4), the last a nested ClientInfo, and four
 * optional ints under tags 5 to 8. RecordList uses it as its element type. It is a different class
 * from the config.ConfigItem that EnvironmentSetup fills. Every field is written without a null
 * check.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ConfigItem extends PrileLia
{
  public int count = 0;
  /**
   * Prototype that tells the stream to decode tag 4 as a ClientInfo.
   */
  static ClientInfo cache_detail = new ClientInfo();
  public ClientInfo detail = null;
  public int flags = 0;
  public int level = 0;
  public int limit = 0;
  public String name = "";
  public int offset = 0;
  public int timeout = 0;
  public int type = 0;

  public void readFrom(JceInputStream inputStream)
  {
    this.type = inputStream.read(this.type, 0, true);
    this.name = inputStream.readString(1, true);
    this.flags = inputStream.read(this.flags, 2, true);
    this.level = inputStream.read(this.level, 3, true);
    this.detail = ((ClientInfo)inputStream.read(cache_detail, 4, true));
    this.count = inputStream.read(this.count, 5, false);
    this.limit = inputStream.read(this.limit, 6, false);
    this.offset = inputStream.read(this.offset, 7, false);
    this.timeout = inputStream.read(this.timeout, 8, false);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.type, 0);
    outputStream.write(this.name, 1);
    outputStream.write(this.flags, 2);
    outputStream.write(this.level, 3);
    outputStream.write(this.detail, 4);
    outputStream.write(this.count, 5);
    outputStream.write(this.limit, 6);
    outputStream.write(this.offset, 7);
    outputStream.write(this.timeout, 8);
  }
}

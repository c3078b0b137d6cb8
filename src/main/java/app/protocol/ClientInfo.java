/*
 * Client descriptor with three required fields under tags 0 to 2 and six optional ones under tags
 * 3 to 8. For optional numeric and boolean tags, the current field value is passed in and returned
 * when the tag is missing, so decoding into a reused object keeps its old values there.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ClientInfo extends PrileLia
{
  public int appId = 0;
  public int sdkVersion = 0;
  /**
   * Prototype that only tells the stream to decode tag 6 as a Token.
   */
  static Token cache_extra = new Token();
  public boolean debug = false;
  public String deviceId = "";
  public String channel = "";
  public int platform = 0;
  public Token extra = null;
  public boolean silent = false;
  public long timestamp = 0L;

  public void readFrom(JceInputStream inputStream)
  {
    this.appId = inputStream.read(this.appId, 0, true);
    this.platform = inputStream.read(this.platform, 1, true);
    this.deviceId = inputStream.readString(2, true);
    this.sdkVersion = inputStream.read(this.sdkVersion, 3, false);
    this.channel = inputStream.readString(4, false);
    this.timestamp = inputStream.read(this.timestamp, 5, false);
    this.extra = ((Token)inputStream.read(cache_extra, 6, false));
    this.debug = inputStream.read(this.debug, 7, false);
    this.silent = inputStream.read(this.silent, 8, false);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.appId, 0);
    outputStream.write(this.platform, 1);
    outputStream.write(this.deviceId, 2);
    outputStream.write(this.sdkVersion, 3);
    // The optional string and struct are written only when non-null, so a null channel or extra
    // leaves tag 4 or 6 out of the output entirely.
    if (this.channel != null)
      outputStream.write(this.channel, 4);
    outputStream.write(this.timestamp, 5);
    if (this.extra != null)
      outputStream.write(this.extra, 6);
    outputStream.write(this.debug, 7);
    outputStream.write(this.silent, 8);
  }
}

/*
 * Groups four required Token records under tags 0 to 3 and a required count under tag 4.
 * TokenSetList holds a list of these.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TokenSet extends PrileLia
{
  /**
   * Four separate prototypes, one per tag, each only telling the stream to decode a Token.
   */
  static Token cache_first = new Token();
  static Token cache_second = new Token();
  static Token cache_third = new Token();
  static Token cache_fourth = new Token();
  public int count = 0;
  public Token first = null;
  public Token fourth = null;
  public Token second = null;
  public Token third = null;

  public void readFrom(JceInputStream inputStream)
  {
    this.first = ((Token)inputStream.read(cache_first, 0, true));
    this.second = ((Token)inputStream.read(cache_second, 1, true));
    this.third = ((Token)inputStream.read(cache_third, 2, true));
    this.fourth = ((Token)inputStream.read(cache_fourth, 3, true));
    // Nothing here ties count to the four tokens; it is read and written as a plain int after
    // them.
    this.count = inputStream.read(this.count, 4, true);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.first, 0);
    outputStream.write(this.second, 1);
    outputStream.write(this.third, 2);
    outputStream.write(this.fourth, 3);
    outputStream.write(this.count, 4);
  }
}

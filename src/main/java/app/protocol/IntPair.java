/*
 * Two required ints under tags 0 and 1, written and read in the same order.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IntPair extends PrileLia
{
  public int first = 0;
  public int second = 0;

  public void readFrom(JceInputStream inputStream)
  {
    this.first = inputStream.read(this.first, 0, true);
    this.second = inputStream.read(this.second, 1, true);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.first, 0);
    outputStream.write(this.second, 1);
  }
}

/*
 * Three optional strings under tags 0 to 2, used by ReportData as its tag 11. Each string is
 * written only when non-null, so an instance with all three null writes nothing.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TextTriple extends PrileLia
{
  public String first = "";
  public String second = "";
  public String third = "";

  public void readFrom(JceInputStream inputStream)
  {
    this.first = inputStream.readString(0, false);
    this.second = inputStream.readString(1, false);
    this.third = inputStream.readString(2, false);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    if (this.first != null)
      outputStream.write(this.first, 0);
    if (this.second != null)
      outputStream.write(this.second, 1);
    if (this.third != null)
      outputStream.write(this.third, 2);
  }
}

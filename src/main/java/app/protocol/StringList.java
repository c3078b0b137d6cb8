/*
 * Wraps one required list of strings under tag 0.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class StringList extends PrileLia
{
  /**
   * The lone empty string marks the element type as String for the stream, because generics are
   * erased at run time.
   */
  static ArrayList<String> cache_items = new ArrayList<>();
  public ArrayList<String> items = null;

  static
  {
    cache_items.add("");
  }

  public void readFrom(JceInputStream inputStream)
  {
    this.items = ((ArrayList)inputStream.read(cache_items, 0, true));
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.items, 0);
  }
}

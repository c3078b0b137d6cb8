/*
 * A version int under tag 0 and a required list of ConfigItem records under tag 1, plus two
 * optional ints under tags 2 and 3.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class RecordList extends PrileLia
{
  public int flag1 = 0;
  public int flag2 = 0;
  /**
   * A list prototype needs one element because the generic type is erased at run time. The stream
   * learns the element type from the ConfigItem added in the static block.
   */
  static ArrayList<ConfigItem> cache_items = new ArrayList<>();
  public ArrayList<ConfigItem> items = null;
  public int version = 0;

  static
  {
    ConfigItem item = new ConfigItem();
    cache_items.add(item);
  }

  public void readFrom(JceInputStream inputStream)
  {
    this.version = inputStream.read(this.version, 0, true);
    this.items = ((ArrayList)inputStream.read(cache_items, 1, true));
    this.flag1 = inputStream.read(this.flag1, 2, false);
    this.flag2 = inputStream.read(this.flag2, 3, false);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.version, 0);
    outputStream.write(this.items, 1);
    outputStream.write(this.flag1, 2);
    outputStream.write(this.flag2, 3);
  }
}

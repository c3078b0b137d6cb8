/*
 * One required list of TokenSet records under tag 0.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class TokenSetList extends PrileLia
{
  /**
   * The single TokenSet added in the static block gives the stream the element type, since the
   * list's generic type is erased at run time.
   */
  static ArrayList<TokenSet> cache_items = new ArrayList<>();
  public ArrayList<TokenSet> items = null;

  static
  {
    TokenSet tokenSet = new TokenSet();
    cache_items.add(tokenSet);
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

/*
 * A Jce reply struct. writeTo emits code, names, total, ready and level at tags 0 to 4, and adds
 * attrs and tags at 5 and 6 only when they are non-null. readFrom requires tags 0 to 2 and treats
 * the rest as optional. The static sample collections tell the Jce reader which element types to
 * decode.
 */
package app.rpc.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ListMapReply extends PrileLia {

  static ArrayList<String> sNames = new ArrayList<>();
  static Map<String, String> sAttrs;
  static ArrayList<String> sTags;

  public int code = 0;
  public ArrayList<String> names = null;
  public int total = 0;
  public boolean ready = false;
  public int level = 0;
  public Map<String, String> attrs = null;
  public ArrayList<String> tags = null;

  static {
    sNames.add("");

    sAttrs = new HashMap<>();
    String k = "";
    String v = "";
    sAttrs.put(k, v);

    sTags = new ArrayList<>();
    String tp = "";
    sTags.add(tp);
  }

  public PrileLia newInit() {
    return new ListMapReply();
  }

  public void writeTo(JceOutputStream jceOutputStream) {
    jceOutputStream.write(code, 0);
    jceOutputStream.write(names, 1);
    jceOutputStream.write(total, 2);
    jceOutputStream.write(ready, 3);
    jceOutputStream.write(level, 4);

    if (attrs != null) {
      jceOutputStream.write(attrs, 5);
    }

    if (tags != null) {
      jceOutputStream.write(tags, 6);
    }
  }

  public void readFrom(JceInputStream jceInputStream) {
    code = jceInputStream.read(code, 0, true);
    // A missing required tag 0, 1 or 2 makes the read fail. The cast relies on sNames being a list
    // of String.
    names = (ArrayList<String>) jceInputStream.read(sNames, 1, true);
    total = jceInputStream.read(total, 2, true);
    ready = jceInputStream.read(ready, 3, false);
    level = jceInputStream.read(level, 4, false);
    attrs = (Map<String, String>) jceInputStream.read(sAttrs, 5, false);
    tags = (ArrayList<String>) jceInputStream.read(sTags, 6, false);
  }
}

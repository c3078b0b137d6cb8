/*
 * A Jce struct with required text at tag 0 and an optional int type at tag 1. writeTo omits type
 * when it is zero, so a reader sees 0 either way.
 */
package app.rpc.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class StringItem extends PrileLia {

  public String text = "";
  public int type = 0;

  public PrileLia newInit() {
    return new StringItem();
  }

  public void writeTo(JceOutputStream jceOutputStream) {
    jceOutputStream.write(text, 0);
    if (type != 0) {
      jceOutputStream.write(type, 1);
    }
  }

  public void readFrom(JceInputStream jceInputStream) {
    text = jceInputStream.readString(0, true);
    type = jceInputStream.read(type, 1, false);
  }
}

/*
 * A Jce pair of longs at tags 0 and 1. Each is written only when nonzero and is optional on read,
 * so a zero value and an absent tag both come back as 0.
 */
package app.rpc.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class LongPair extends PrileLia {

  public long start = 0L;
  public long end = 0L;

  public PrileLia newInit() {
    return new LongPair();
  }

  public void writeTo(JceOutputStream jceOutputStream) {
    if (start != 0L) {
      jceOutputStream.write(start, 0);
    }

    if (end != 0L) {
      jceOutputStream.write(end, 1);
    }
  }

  public void readFrom(JceInputStream jceInputStream) {
    start = jceInputStream.read(start, 0, false);
    end = jceInputStream.read(end, 1, false);
  }
}

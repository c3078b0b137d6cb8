/*
 * A Jce struct of three ints, min, max and step, at tags 0 to 2. writeTo omits each one that is
 * zero, and readFrom treats all three as optional. An all-zero TripleInt is therefore written with
 * no fields and reads back as zeros.
 */
package app.rpc.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TripleInt extends PrileLia {

  public int min = 0;
  public int max = 0;
  public int step = 0;

  public PrileLia newInit() {
    return new TripleInt();
  }

  public void writeTo(JceOutputStream jceOutputStream) {
    if (min != 0) {
      jceOutputStream.write(min, 0);
    }

    if (max != 0) {
      jceOutputStream.write(max, 1);
    }

    if (step != 0) {
      jceOutputStream.write(step, 2);
    }
  }

  public void readFrom(JceInputStream jceInputStream) {
    min = jceInputStream.read(min, 0, false);
    max = jceInputStream.read(max, 1, false);
    step = jceInputStream.read(step, 2, false);
  }
}

/*
 * A Jce struct carrying one int at tag 0, which writeTo always writes and readFrom requires.
 * newInit supplies fresh instances.
 */
package app.rpc.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IdHolder extends PrileLia {

  public int value = 0;

  public PrileLia newInit() {
    return new IdHolder();
  }

  public void writeTo(JceOutputStream jceOutputStream) {
    jceOutputStream.write(value, 0);
  }

  public void readFrom(JceInputStream jceInputStream) {
    value = jceInputStream.read(value, 0, true);
  }
}

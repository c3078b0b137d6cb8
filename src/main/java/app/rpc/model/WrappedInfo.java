/*
 * A Jce struct that pairs a required int code at tag 0 with an optional LongPair at tag 1, written
 * only when info is non-null. The static sInfo instance tells the reader which struct type to
 * decode.
 */
package app.rpc.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class WrappedInfo extends PrileLia {

  static LongPair sInfo;

  public int code = 0;
  public LongPair info = null;

  static {
    sInfo = new LongPair();
  }

  public PrileLia newInit() {
    return new WrappedInfo();
  }

  public void writeTo(JceOutputStream jceOutputStream) {
    jceOutputStream.write(code, 0);
    if (info != null) {
      jceOutputStream.write(info, 1);
    }
  }

  public void readFrom(JceInputStream jceInputStream) {
    code = jceInputStream.read(code, 0, true);
    info = (LongPair) jceInputStream.read(sInfo, 1, false);
  }
}

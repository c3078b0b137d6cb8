/*
 * A Jce config struct with ten tagged fields, of which only seq at tag 0 is required on read.
 * writeTo skips fields equal to their defaults (flags and version 0, timeout 120, retryCount 10)
 * and skips null ids, items or extra. enabled and notify are always written. readFrom passes each
 * current value as the fallback, so absent tags keep the initial values.
 */
package app.rpc.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class SyncConfig extends PrileLia {

  static ArrayList<Integer> sIds = new ArrayList<>();
  static ArrayList<TripleInt> sItems;
  static LongPair sExtra;

  public int seq = 0;
  public int flags = 0;
  public ArrayList<Integer> ids = null;
  public ArrayList<TripleInt> items = null;
  public int version = 0;
  public boolean enabled = true;
  public boolean notify = true;
  public int timeout = 120;
  public int retryCount = 10;
  public LongPair extra = null;

  static {
    sIds.add(0);
    sItems = new ArrayList<>();
    TripleInt tp = new TripleInt();
    sItems.add(tp);
    sExtra = new LongPair();
  }

  public PrileLia newInit() {
    return new SyncConfig();
  }

  public void writeTo(JceOutputStream jceOutputStream) {
    jceOutputStream.write(seq, 0);
    if (flags != 0) {
      jceOutputStream.write(flags, 1);
    }

    if (ids != null) {
      jceOutputStream.write(ids, 2);
    }

    if (items != null) {
      jceOutputStream.write(items, 3);
    }

    if (version != 0) {
      jceOutputStream.write(version, 4);
    }

    jceOutputStream.write(enabled, 5);
    jceOutputStream.write(notify, 6);

    // The 120 and 10 checks must stay equal to the field initialisers, since an omitted tag is
    // read back as the initial value.
    if (timeout != 120) {
      jceOutputStream.write(timeout, 7);
    }

    if (retryCount != 10) {
      jceOutputStream.write(retryCount, 8);
    }

    if (extra != null) {
      jceOutputStream.write(extra, 9);
    }
  }

  public void readFrom(JceInputStream jceInputStream) {
    seq = jceInputStream.read(seq, 0, true);
    flags = jceInputStream.read(flags, 1, false);
    ids = (ArrayList<Integer>) jceInputStream.read(sIds, 2, false);
    items = (ArrayList<TripleInt>) jceInputStream.read(sItems, 3, false);
    version = jceInputStream.read(version, 4, false);
    enabled = jceInputStream.read(enabled, 5, false);
    notify = jceInputStream.read(notify, 6, false);
    timeout = jceInputStream.read(timeout, 7, false);
    retryCount = jceInputStream.read(retryCount, 8, false);
    extra = (LongPair) jceInputStream.read(sExtra, 9, false);
  }
}

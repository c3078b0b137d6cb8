/*
 * Holds one public, mutable CheckItem result set by its constructor.
 */
package scanevent;

import com.tencent.belnonor.file.checker.CheckItem;

/** 扫描通知事件 */
public class GeneralScanEvent {

  public CheckItem result;

  public GeneralScanEvent(CheckItem result) {
    this.result = result;
  }
}

/*
 * Carries LargeFileScanTask's CheckItem to EventBus subscribers at start and end.
 */
package scanevent;

import com.tencent.belnonor.file.checker.CheckItem;

/** 大文件扫描通知事件 */
public class LargeFileScanEvent {

  public CheckItem result;

  public LargeFileScanEvent(CheckItem result) {
    this.result = result;
  }
}

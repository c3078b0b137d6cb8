/*
 * Carries ImportantFileScanTask's CheckItem to EventBus subscribers at start and end.
 */
package scanevent;

import com.tencent.belnonor.file.checker.CheckItem;

/** 重要文件扫描通知事件 */
public class ImportantFileScanEvent {

  public CheckItem result;

  public ImportantFileScanEvent(CheckItem result) {
    this.result = result;
  }
}

/*
 * Carries RubbishFileScanTask's CheckItem to EventBus subscribers at start and end.
 */
package scanevent;

import com.tencent.belnonor.file.checker.CheckItem;

/** 垃圾文件扫描通知事件 */
public class RubbishFileScanEvent {

  public CheckItem result;

  public RubbishFileScanEvent(CheckItem result) {
    this.result = result;
  }
}

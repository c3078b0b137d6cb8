/*
 * Carries ExpiredFileScanTask's CheckItem to EventBus subscribers at start and end.
 */
package scanevent;

import com.tencent.belnonor.file.checker.CheckItem;

/** 过期文件扫描通知事件 */
public class ExpiredFileScanEvent {

  public CheckItem result;

  public ExpiredFileScanEvent(CheckItem result) {
    this.result = result;
  }
}

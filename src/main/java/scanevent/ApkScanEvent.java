/*
 * Carries ApkScanTask's CheckItem to EventBus subscribers at start and end.
 */
package scanevent;

import com.tencent.belnonor.file.checker.CheckItem;

/** 安装包扫描通知事件 */
public class ApkScanEvent {

  public CheckItem result;

  public ApkScanEvent(CheckItem result) {
    this.result = result;
  }
}

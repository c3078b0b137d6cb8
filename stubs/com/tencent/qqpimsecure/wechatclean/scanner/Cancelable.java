// Stands in for com.tencent.qqpimsecure.wechatclean.scanner.Cancelable of the WeChat-clean SDK (no
// registry serves it): a scan that can be cancelled.
package com.tencent.qqpimsecure.wechatclean.scanner;

public interface Cancelable {
    void cancel();

    boolean isCancel();
}

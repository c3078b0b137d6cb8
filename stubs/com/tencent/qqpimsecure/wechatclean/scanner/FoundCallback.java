// Stands in for com.tencent.qqpimsecure.wechatclean.scanner.FoundCallback of the WeChat-clean SDK
// (no registry serves it): told of each group of rubbish a RootIntegratedScanner finds and of the
// folder it is in.
package com.tencent.qqpimsecure.wechatclean.scanner;

public interface FoundCallback {
    void onFoundRubbish(RubbishModel model);

    void onRefreshCurPath(String curPath);
}

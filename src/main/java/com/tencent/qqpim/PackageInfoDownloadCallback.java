/*
 * Receives TopicDownloader's events for one jump request and reads everything it needs through the
 * PermissionGrantCallback it holds. Only onEnqueued acts; the other events just log.
 */
package com.tencent.qqpim;

import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;
import app.util3.TopicDownloader;

class PackageInfoDownloadCallback implements TopicDownloader.TopicListener {
  final PermissionGrantCallback grantCallback;
  PackageInfoDownloadCallback(PermissionGrantCallback grantCallback) {
    this.grantCallback = grantCallback;
  }
  @Override
  public void onNoApp() {
    FileLog.logInfo("AppInitializer", "requestPackageInfoFail");
  }
  @Override
  public void onFound() {
    FileLog.logInfo("AppInitializer", "requestPackageInfoSuccess");
  }
  /**
   * Once the download is queued, the message is shown and a package-specific count is posted
   * (34070 or 34069, none for any other item). Then the transfer centre is opened.
   */
  @Override
  public void onEnqueued() {
    grantCallback.outer.showMessageAsync(grantCallback.message);
    FileLog.logInfo(
            "AppInitializer", "");
    if (grantCallback.topicItem.equals(grantCallback.outer.wechatPackage)) {
      SoftUseUploadController.reportCount(34070,false);
    } else if (grantCallback.topicItem.equals(grantCallback.outer.qqPackage)) {
      SoftUseUploadController.reportCount(34069,false);
    }
    grantCallback.outer.openTransferCenter();
  }
  @Override
  public void onError() {
    FileLog.logInfo("AppInitializer", "downloadFail");
  }
}

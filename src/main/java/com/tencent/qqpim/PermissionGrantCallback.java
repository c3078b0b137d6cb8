/*
 * Carries the jump request's message and topic item from onJump into the download step; a grant
 * starts the download for topicItem.
 */
package com.tencent.qqpim;

import com.tencent.belnonor.permission.PermissionRequest;

import java.util.List;

import app.util3.TopicDownloader;

class PermissionGrantCallback implements PermissionRequest.IPermissionRequestCallback {
  final LoginJumpCallback outer;
  final String message;
  final String topicItem;

  PermissionGrantCallback(LoginJumpCallback outer,String message,String topicItem) {
    this.outer = outer;
    this.message = message;
    this.topicItem = topicItem;
  }

  @Override
  public void onAllowed() {
    new TopicDownloader(
            new PackageInfoDownloadCallback(this)
    ).downloadTopicApp(topicItem);
  }

  /**
   * A denial does nothing: no download, message or toast.
   */
  @Override
  public void onDenied(List<String> permissions) {
  }
}

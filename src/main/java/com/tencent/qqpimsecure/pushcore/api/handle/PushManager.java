/*
 * Adds no members; it is PushHandler under another name.
 */
package com.tencent.qqpimsecure.pushcore.api.handle;

public abstract interface PushManager
  extends PushHandler
{}

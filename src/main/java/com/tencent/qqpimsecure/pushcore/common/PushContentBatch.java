/*
 * Plain holder grouping content entries with a count, a push type and a timestamp.
 */
package com.tencent.qqpimsecure.pushcore.common;

import java.util.List;

public class PushContentBatch
{
  public List<ContentInfoForPush> contents;
  public int count;
  public int pushType;
  public long timestamp;
}

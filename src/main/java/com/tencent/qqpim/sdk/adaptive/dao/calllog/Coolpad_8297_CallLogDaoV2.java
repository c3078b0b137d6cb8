/*
 * Adapts the shared call-log access for one device model by reporting it unsupported, and inherits
 * everything else unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

public class Coolpad_8297_CallLogDaoV2 extends SYSCallLogDaoV2
{
  public Coolpad_8297_CallLogDaoV2(Context context) {
    super(context);
  }
  
  @Override
  protected boolean isSupported(){
    return false;
  }
}

/*
 * Adapts the shared call-log access for one device model by reporting it unsupported through
 * isSupported, while every other behaviour is inherited unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

/**
 * Dao普适类, 已知兼容的特例Dao类, 三星机型i9100
 * 
 */
public class Samsung_i9100_CallLogDaoV2 extends SYSCallLogDaoV2
{
  public Samsung_i9100_CallLogDaoV2(Context context) {
    super(context);
  }
	  
	  /**
		 * 部分兼容
		 */
		@Override
		protected boolean isSupported(){
		  return false;
		}
}

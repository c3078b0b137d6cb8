/*
 * Reports the system call-log DAO as unsupported by returning false from isSupported, and inherits
 * every other behaviour unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

/**
 * 关闭父类的isSupported()开关
 *
 */
public class KUPAI_8670_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public KUPAI_8670_CallLogDaoV2(Context context) {
        super(context);
    }

    @Override
    protected boolean isSupported() {
        return false;
    }
}

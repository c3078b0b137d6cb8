/*
 * Check with taskType 11 that takes skipped from ContactPermissionCheck.updatePermissionDenied().
 * It does so only when the local contact count is zero and the platform is not exempt from
 * permission checks; every other case sets skipped false. Its result screen,
 * DoctorContactPermissionGuideActivity, is started for a result.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.ui.DoctorContactPermissionGuideActivity;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.util.ContactPermissionCheck;
import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * 权限引导
 */
public class ContactPermissionGuideTask extends DoctorTask {
	public ContactPermissionGuideTask(final Checker runnable) {
		super(runnable);
		this.taskType = 11;
	}

	@Override
	public CheckContext executeCheck() {
		final CheckContext result = new CheckContext();
		result.total = 11;
		result.max = 0;

        // 通讯录为空时检测是否没有授权通讯录
        if (StatisticsFactory.getStatisticsUtil().getLocalContactNum(ContextHolder.context) == 0 && !PlatformInfo.isPermissionCheckExempt()) {
            // The && short-circuits, so isPermissionCheckExempt is consulted only when the count
            // is zero, and with contacts present updatePermissionDenied is never called.
            result.skipped = ContactPermissionCheck.updatePermissionDenied();
		} else {
			result.skipped = false;
		}
		return result;
	}

	@Override
	public void startResultActivity(final Activity context, final int requestCode) {
		Intent intent = new Intent(context, DoctorContactPermissionGuideActivity.class);
		context.startActivityForResult(intent, requestCode);
	}
}

/*
 * Check with taskType 15 that sets skipped from ContactUtil.hasQualifiedContact(), the same test
 * as the taskType 16 check but without performance tracking. Its startResultActivity is empty, so
 * it opens no screen.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.belnonor.sdk.util.ContactUtil;

public class ConfigCheckTask extends DoctorTask {

	public ConfigCheckTask(final Checker runnable) {
		super(runnable);
		this.taskType = 15;
	}

	@Override
	public CheckContext executeCheck() {
		final CheckContext result = new CheckContext();
		result.total = 15;
		result.max = 0;

		boolean needHandle = ContactUtil.hasQualifiedContact();
		if (!needHandle) {
			result.skipped = false;
		} else {
			result.skipped = true;
		}
		return result;
	}

	@Override
	public void startResultActivity(final Activity context,
			final int requestCode) {

	}
}

/*
 * Prepares the SDK from a Context: it stores the context, installs a ContactSyncListener as the
 * codec, calls ImeiUtil.isImeiDisabled and discards its result, then records a startup event with
 * the perf stats.
 */
package com.tencent.qqpim.sdk.apps;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ISdkInitMgr;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.report.ReportInfoBuilder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.sync.datasync.dhw.callback.CodecHolder;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.net.http.ContactSyncListener;

public class SdkInitManager implements ISdkInitMgr{

	@Override
	public void initSdk(Context con) {
		ContextHolder.setContext(con);
		CodecHolder.setCodec(new ContactSyncListener());
		ImeiUtil.isImeiDisabled();
		PerfStatsDelegate.recordNamed(30271, ReportInfoBuilder.buildReportInfoSimple(100));
	}

}

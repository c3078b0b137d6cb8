/*
 * Implements IStatisticsUtil by passing every call straight to the static methods of
 * StatisticsUtil. All instances therefore share the same static remote totals, and a remote check
 * made through any instance changes what every instance's getRemote* methods return.
 */
package com.tencent.qqpim.sdk.statistics;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.statistics.IStatisticsUtil;
import com.tencent.qqpim.sdk.syncmodel.DbChangeInfo;
import com.tencent.qqpim.sdk.syncmodel.DbChangeSet;

import java.util.concurrent.atomic.AtomicInteger;

public class StatisticsUtilImpl implements IStatisticsUtil {
	@Override
	public int getLocalCalllogNum(Context context) {
		return StatisticsUtil.getLocalCalllogNum2(context);
	}

	@Override
	public int getLocalContactNum(Context context) {
		return StatisticsUtil.getLocalContactNum2(context);
	}

	@Override
	public int getLocalSmsNum(Context context) {
		return StatisticsUtil.getLocalSmsNum2(context);
	}

	@Override
	public boolean syncGetLocalAddAndDel(int groupType, String accountKey, AtomicInteger locAddCount, AtomicInteger locDelCount) {
		return StatisticsUtil.syncGetLocalAddAndDel(groupType, accountKey, locAddCount, locDelCount);
	}

	@Override
	public DbChangeInfo syncCollectLocalDataChange(int groupType, String accountKey) {
		return StatisticsUtil.syncCollectLocalDataChange3(groupType, accountKey);
	}

	@Override
	public DbChangeInfo syncCollectLocalDataChange(int groupType, String accountKey, boolean needIds, boolean showWarn) {
		return StatisticsUtil.syncCollectLocalDataChange2(groupType, accountKey, needIds, showWarn);
	}

	@Override
	public boolean collectRemoteSyncCheck(boolean remoteCheckEnable, String username, String password) {
		return StatisticsUtil.collectRemoteSyncCheck2(remoteCheckEnable, username, password);
	}

	@Override
	public int getRemoteContactNum() {
		return StatisticsUtil.getRemoteContactNum();
	}

	@Override
	public int getRemoteSmsNum() {
		return StatisticsUtil.getRemoteSmsNum();
	}

	@Override
	public int getRemoteCalllogNum() {
		return StatisticsUtil.getRemoteCalllogNum();
	}

	@Override
	public DbChangeSet collectRemoteSyncDataChange(String username, boolean remoteCheckEnable, String password) {
		return StatisticsUtil.collectRemoteSyncDataChange2(username, remoteCheckEnable, password);
	}

	@Override
	public boolean isContactPermissionDeny() {
		return StatisticsUtil.isContactPermissionDeny();
	}

}

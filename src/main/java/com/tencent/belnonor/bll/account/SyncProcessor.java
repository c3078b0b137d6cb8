/*
 * Declares a sync job that callers set up through init and the type, target, time-filter and
 * option setters, start with start or startSync, and check with isRunning and isCancelled. It also
 * extends ISyncProcessorObsv, so implementers take on that interface as well.
 */
package com.tencent.belnonor.bll.account;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.ui.object.TimeFilter;

public interface SyncProcessor extends ISyncProcessorObsv {
	
	enum SyncType {
		SYNC_OTHER(-1),
		SYNC_MAIN(0),
		SYNC_FIRST(1),							// 首次同步
		SYNC_TIMELINE(2),
		SYNC_RECYCLEBIN(3),
		SMS_BACKUP(4),                           //短信备份
		SMS_RESTORE(5),							//短信还原
		CALLLOG_BACKUP(6),	//通话记录备份
		CALLLOG_RESTORE(7),                      //通话记录还原
		CONTACT_BACKUP_CHANGE(8),
		CONTACT_RESTORE_ALL(9),   	//联系人还原
		SHARE_TRANSFER(10);                 //分享传输

		/**
		 * Integer code fixed per constant and returned by getCode; the codes run from -1 for
		 * SYNC_OTHER up to 10 for SHARE_TRANSFER.
		 */
		int code;

		private SyncType(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}

	enum SyncTarget {
		CONTACTS,
		OTHERINFO,
	}

	public abstract void init(Context context);

	public abstract void setSyncType(int synctype);

	public abstract void setSyncTarget(SyncTarget syncTarget);

	public abstract void setTimeFilter(TimeFilter timeFilter);

	public abstract void setOption(short option, boolean boo);

	public abstract void start();

	public abstract void startSync(int syncWay, String sQQ, String remark);

	public abstract boolean isRunning();

	public abstract boolean isCancelled();
}

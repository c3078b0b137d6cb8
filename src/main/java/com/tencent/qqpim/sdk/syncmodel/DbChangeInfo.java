/*
 * Holds one data type's change counts, optional lists of added and deleted IDs, and a syncMode
 * integer. StatisticsUtil fills instances from local comparisons and from remote counts, and
 * DbChangeSet groups several of them.
 */
package com.tencent.qqpim.sdk.syncmodel;

import com.tencent.tccsync.ITccSyncDbAdapter;

import java.io.Serializable;
import java.util.List;

public class DbChangeInfo implements Serializable {
	private static final ITccSyncDbAdapter.DbAdapterType[] supportedTypes = {
			ITccSyncDbAdapter.DbAdapterType.CONTACT
	};

	public DbChangeInfo() {
		setDbName("");
	}

	private static boolean isSupportedType(ITccSyncDbAdapter.DbAdapterType type) {
		boolean result = false;
		if (null == type) {
			return result;
		}
		for (ITccSyncDbAdapter.DbAdapterType item : supportedTypes) {
			if (null != item && item.isEqual(type)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void setSyncMode(int syncMode) {
		this.syncMode = syncMode;
	}

	public int getSyncMode() {
		return syncMode;
	}

	/**
	 * For CONTACT, the only supported type, any nonzero add, update or delete count is a change;
	 * for any other type only adds count. For example, SMS with delCount 3 and addCount 0 gives
	 * false.
	 */
	public boolean hasChanges() {
		return isSupportedType(type)
				? hasAnyChange()
				: hasAdded();
	}

	public boolean hasAnyChange() {
		return (addCount + updateCount + delCount) != 0;
	}

	public boolean hasAdded() {
		return addCount > 0;
	}

	private List<String> delIds = null;

	private List<String> addIds = null;

	private int syncMode = 0;

	private List<String> pendingIds = null;

	private String dbName;

	public void setDbName(String name) {
		this.dbName = name;
	}

	public void setAddIds(List<String> addIds) {
		this.addIds = addIds;
	}

	public void setDelIds(List<String> delIds) {
		this.delIds = delIds;
	}

	public List<String> getAddIds() {
		return addIds;
	}

	public List<String> getDelIds() {
		return delIds;
	}

	/**
	 * A new instance describes contacts with zero counts, remoteTotal -1, null ID lists and an
	 * empty dbName.
	 */
	public ITccSyncDbAdapter.DbAdapterType type = ITccSyncDbAdapter.DbAdapterType.CONTACT;
	public int addCount = 0;
	public int updateCount = 0;
	public int delCount = 0;
	public int remoteCount = 0;
	public int remoteTotal = -1;
}

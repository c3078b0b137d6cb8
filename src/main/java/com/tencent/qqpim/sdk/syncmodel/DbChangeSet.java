/*
 * Collects DbChangeInfo entries for one account key and reports whether any entry has a change
 * under its own hasChanges rule.
 */
package com.tencent.qqpim.sdk.syncmodel;

import java.io.Serializable;
import java.util.ArrayList;

public class DbChangeSet implements Serializable {

	private final ArrayList<DbChangeInfo> changes = new ArrayList<DbChangeInfo>();

	private int batchSize = 256;

	public boolean hasChanges() {
		boolean result = false;
		for (DbChangeInfo item : changes) {
			if (null != item && item.hasChanges()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * A null entry is refused with false; otherwise the result of ArrayList.add is returned, which
	 * is true.
	 */
	public boolean addChange(DbChangeInfo change) {
		if (null == change) {
			return false;
		}
		return changes.add(change);
	}

	public void setAccountKey(String accountKey) {
		this.accountKey = accountKey;
	}

	public String getAccountKey() {
		return accountKey;
	}

	private String accountKey;

}

/*
 * Carries the counts of total, added and failed items for a backup run.
 */
package com.tencent.belnonor.sdk.apps.backup.entity;

import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;

import java.io.Serializable;
import java.util.List;

public class BackupSummary implements Serializable {
	private int total;
	private int added;
	private int failed;

	/**
	 * Because this field is transient, the list is left out when the summary is serialized and is
	 * null after deserialization; only the three counts survive.
	 */
	private transient List<SoftwareItem> items;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getAdded() {
		return added;
	}

	public void setAdded(int added) {
		this.added = added;
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public void setItems(List<SoftwareItem> items) {
		this.items = items;
	}
}

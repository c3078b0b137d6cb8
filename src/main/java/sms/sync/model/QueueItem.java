/*
 * Mutable holder for one item in a batch queue, with its kind, key, version, entity, timestamp,
 * detail, and dirty and synced flags; each field has a plain getter and setter with no checks.
 */
package sms.sync.model;

import app.transfer.BackupItem;

public class QueueItem {

	/**
	 * SmsDataCtrl sets kind 0 and uses the entity's source id as the key.
	 */
	private int kind = 0;
	private String key = null;
	private int version = 0;
	private BackupItem entity = null;
	private long timestamp = 0;
	private boolean dirty = false;
	private String detail = null;
	private boolean synced = false;

	public void setKind(final int kind) {
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setVersion(final int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setEntity(final BackupItem entity) {
		this.entity = entity;
	}

	public BackupItem getEntity() {
		return entity;
	}

	public void setDetail(final String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

	public void setSynced(final boolean synced) {
		this.synced = synced;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setDirty(final boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

}

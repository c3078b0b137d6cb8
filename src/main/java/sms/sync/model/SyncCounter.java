/*
 * Sync tallies: public add, modify, delete and total counters, plus private before and after local
 * counts, upload counts and per-operation success counts read through accessors.
 */
package sms.sync.model;

public class SyncCounter {

	public int addCount = 0;
	public int modCount = 0;
	public int delCount = 0;
	public int totalCount = 0;

	private int localCountBefore = 0;
	private int localCountAfter = 0;
	private int filteredCount = 0;
	private int uploadCount = 0;
	private int uploadAddCount = 0;
	private int uploadDelCount = 0;
	private int uploadMdfCount = 0;
	private int addSuccCount = 0;
	private int mdfSuccCount = 0;
	private int delSuccCount = 0;
	private int reserved = 0;

	/**
	 * Clears only the four public counters; the private counts, including localCountBefore and
	 * addSuccCount, keep their values.
	 */
	public void reset() {
		addCount = 0;
		modCount = 0;
		delCount = 0;
		totalCount = 0;
	}

	/**
	 * Overwrites rather than adds, so the caller passes the full figure; SmsDataCtrl passes the
	 * after count minus the before count.
	 */
	public void setAddSuccCount(final int delta) {
		addSuccCount = delta;
	}

	public int getAddSuccCount() {
		return addSuccCount;
	}

	public void setMdfSuccCount(final int delta) {
		mdfSuccCount = delta;
	}

	public int getMdfSuccCount() {
		return mdfSuccCount;
	}

	public void setDelSuccCount(final int delta) {
		delSuccCount = delta;
	}

	public int getDelSuccCount() {
		return delSuccCount;
	}

	/**
	 * SmsDataCtrl rewrites this for every page it reads, so it holds the count taken at the most
	 * recent page.
	 */
	public void setLocalCountBefore(final int total) {
		localCountBefore = total;
	}

	public int getLocalCountBefore() {
		return localCountBefore;
	}

	public void setLocalCountAfter(final int total) {
		localCountAfter = total;
	}

	public int getLocalCountAfter() {
		return localCountAfter;
	}

	public void setFilteredCount(final int value) {
		filteredCount = value;
	}

	public int getFilteredCount() {
		return filteredCount;
	}

	public void setUploadMdfCount(final int value) {
		uploadMdfCount = value;
	}

	public int getUploadMdfCount() {
		return uploadMdfCount;
	}

	public void setUploadCount(final int count) {
		uploadCount = count;
	}

	public int getUploadCount() {
		return uploadCount;
	}

	public void setUploadAddCount(final int count) {
		uploadAddCount = count;
	}

	public int getUploadAddCount() {
		return uploadAddCount;
	}

	public void setUploadDelCount(final int count) {
		uploadDelCount = count;
	}

	public int getUploadDelCount() {
		return uploadDelCount;
	}

}

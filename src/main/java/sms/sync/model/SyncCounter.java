package sms.sync.model;

/**
 * Public counts are tallied per sync. The private fields hold before-and-after totals and deltas.
 */
public class SyncCounter {

	public int addCount = 0;
	public int modCount = 0;
	public int delCount = 0;
	public int totalCount = 0;

	private int prevTotal = 0;
	private int curTotal = 0;
	private int snapshot = 0;
	private int lastIndex = 0;
	private int lastOffset = 0;
	private int lastSize = 0;
	private int pendingCount = 0;
	private int addDelta = 0;
	private int modDelta = 0;
	private int delDelta = 0;
	private int reserved = 0;

	/**
	 * Clears only the four public counts. Totals and deltas are kept.
	 */
	public void reset() {
		addCount = 0;
		modCount = 0;
		delCount = 0;
		totalCount = 0;
	}

	public void setAddDelta(final int delta) {
		addDelta = delta;
	}

	public int getAddDelta() {
		return addDelta;
	}

	public void setModDelta(final int delta) {
		modDelta = delta;
	}

	public int getModDelta() {
		return modDelta;
	}

	public void setDelDelta(final int delta) {
		delDelta = delta;
	}

	public int getDelDelta() {
		return delDelta;
	}

	public void setPrevTotal(final int total) {
		prevTotal = total;
	}

	public int getPrevTotal() {
		return prevTotal;
	}

	public void setCurTotal(final int total) {
		curTotal = total;
	}

	public int getCurTotal() {
		return curTotal;
	}

	public void setSnapshot(final int value) {
		snapshot = value;
	}

	public int getSnapshot() {
		return snapshot;
	}

	public void setPendingCount(final int value) {
		pendingCount = value;
	}

	public int getPendingCount() {
		return pendingCount;
	}

	public void setLastIndex(final int index) {
		lastIndex = index;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public void setLastOffset(final int offset) {
		lastOffset = offset;
	}

	public int getLastOffset() {
		return lastOffset;
	}

	public void setLastSize(final int size) {
		lastSize = size;
	}

	public int getLastSize() {
		return lastSize;
	}

}

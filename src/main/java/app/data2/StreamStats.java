/*
 * Mutable transfer statistics: a file count, total and sent byte totals, and a list of file names,
 * starting at zero and null.
 */
package app.data2;

import java.util.ArrayList;

public class StreamStats {
	public ArrayList<String> getFileNames() {
		return this.fileNames;
	}
	/**
	 * Keeps the list reference itself, so later changes the caller makes to that list show through
	 * getFileNames.
	 */
	public void setFileNames(final ArrayList<String> fileNames) {
		this.fileNames = fileNames;
	}
	public int getCount() {
		return this.count;
	}
	public void setCount(final int count) {
		this.count = count;
	}
	public long getTotalBytes() {
		return this.totalBytes;
	}
	public void setTotalBytes(final long totalBytes) {
		this.totalBytes = totalBytes;
	}
	public long getSentBytes() {
		return this.sentBytes;
	}
	public void setSentBytes(final long sentBytes) {
		this.sentBytes = sentBytes;
	}
	private int count;
	private long totalBytes;
	private long sentBytes;
	private ArrayList<String> fileNames;
	public StreamStats() {
		this.count = 0;
		this.totalBytes = 0L;
		this.sentBytes = 0L;
		this.fileNames = null;
	}
}
